/*
 * Hosts the advanced settings as three tabs (general, data points, overlays), each running its own
 * activity and tagged with its localized title. The toolbar is added in onPostCreate. Navigation
 * clicks go to CloseButtonListener, and menu clicks go through MenuItemClickListener back to
 * onOptionsItemSelected, where the help item shows the alert for the current tab tag. While
 * resumed, the activity listens on the UI event bus and closes when the main activity is
 * requested. It also closes on resume if a profiling session is active.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.utilities.TrepnUtils;

public class Preferences extends TabActivity implements UiEventListener {

	/**
	 * Inflates the custom tab indicator and sets the given title as its label.
	 */
	private View createTabView(String tabName) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab, null);
		TextView label = (TextView) view.findViewById(R.id.tab_name);
		label.setText(tabName);
		return view;
	}

	/**
	 * The name doubles as the tab tag, which is what setCurrentTabByTag and showHelpForCurrentTab
	 * match against.
	 */
	private TabHost.TabSpec createTab(String name, Intent intent) {
		View tabView = createTabView(name);
		return getTabHost().newTabSpec(name).setIndicator(tabView)
				.setContent(intent);
	}

	public void showHelpForCurrentTab() {
		String currentTabName = this.getTabHost().getCurrentTabTag();
		// Tags are compared with the same resource strings used to build the tabs; a null or
		// unmatched tag shows nothing.
		if (currentTabName != null) {
			if (currentTabName.equalsIgnoreCase(getResources().getString(
					R.string.preferences_general))) {
				TrepnUtils.showAlert(this, getResources().getString(
						R.string.help_dialog_advanced_settings_general_title),
						getResources().getString(
								R.string.help_dialog_advanced_settings_general));
			} else if (currentTabName.equalsIgnoreCase(getResources()
					.getString(R.string.preferences_data_points))) {
				TrepnUtils
						.showAlert(
								this,
								getResources()
										.getString(
												R.string.help_dialog_advanced_settings_data_points_title),
								getResources().getString(
										R.string.help_dialog_advanced_settings_data_points));
			} else if (currentTabName.equalsIgnoreCase(getResources()
					.getString(R.string.preferences_overlays))) {
				TrepnUtils
						.showAlert(
										this,
										getResources()
												.getString(
														R.string.help_dialog_advanced_settings_overlays_title),
										getResources()
												.getString(
														R.string.help_dialog_advanced_settings_overlays));
			}
		}
	}

	public void handleEvent(UiEvent event) {
		switch (event.getState()) {
		case SHOW_MAIN_ACTIVITY:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNotify(Object data) {
		// Assumes every bus notification carries a UiEvent; any other object makes this cast throw
		// ClassCastException.
		UiEvent event = (UiEvent) data;
		this.handleEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preferences);

		TabHost tabHost = getTabHost();
		Resources res = getResources();

		tabHost.addTab(createTab(res.getString(R.string.preferences_general),
				new Intent().setClass(this, GeneralPreferences.class)));
		tabHost.addTab(createTab(
				res.getString(R.string.preferences_data_points), new Intent()
						.setClass(this, DataPointsPreferences.class)));
		tabHost.addTab(createTab(res.getString(R.string.preferences_overlays),
				new Intent().setClass(this, OverlayPreferences.class)));

		// Callers can choose the first tab shown by passing its localized title as the
		// initial_tab_tag extra.
		String tabToShow = getIntent().getStringExtra("initial_tab_tag");

		// If nothing gets passed in, default to the general settings tab.

		if (tabToShow == null) {
			tabToShow = getResources().getString(R.string.preferences_general);
		}

		tabHost.setCurrentTabByTag(tabToShow);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_help_id:
				this.showHelpForCurrentTab();
				break;
			default:
				break;
		}
		// The base result is returned even for handled items, and that value is also what
		// MenuItemClickListener passes back to the toolbar.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so events arrive only between onResume and
		// onPause.
		UiEventBus.getCallbacks().unregister(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) findViewById(R.id.settings_content);
		Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
		toolbar.setTitle(getString(R.string.advanced_settings));
		// Index 0 puts the toolbar above the tab content; this runs after onCreate has set the
		// layout, so settings_content exists.
		root.addView(toolbar, 0); // insert at top

		toolbar.setNavigationOnClickListener(new CloseButtonListener(this));
		toolbar.inflateMenu(R.menu.help);
		toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		UiEventBus.getCallbacks().register(this);

		// If we have a session running, don't let the user access the settings.
		if (ProfilingManager.getInstance().getProfileData().getState() != SessionState.NOT_RUNNING
				&& ProfilingManager.getInstance().getProfileData().getState() != SessionState.SAVING) {
			// Any state other than NOT_RUNNING or SAVING counts as a running session here, so the
			// screen closes as soon as it is shown.
			finish();
		}
	}

}
