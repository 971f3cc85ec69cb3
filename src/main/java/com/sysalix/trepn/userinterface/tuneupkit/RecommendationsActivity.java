/*
 * Shows tune-up recommendations for the current profiling session. onCreate sets the layout, loads
 * the session (finishing if there is none), sets up the toolbar and fills the list. A
 * configuration change rebuilds the layout and the list. The activity listens on UiEventBus only
 * between onResume and onPause. On ERROR it posts a RecommendationsRunnable to the UI thread, and
 * on SHOW_MAIN_ACTIVITY it closes. onResume also closes the screen unless the session is ANALYZING
 * or SAVING and no pending EXIT_TO_MAIN error exists.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;

public class RecommendationsActivity extends android.support.v7.app.AppCompatActivity implements
		UiEventListener {

	private static final String TAG = RecommendationsActivity.class.getSimpleName();

	private ProfileSession session;

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getResources().
					getString(R.string.tuneupkit_recommendations_toolbar_title));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * finish() does not stop the rest of onCreate, so later steps check the session for null
	 * themselves.
	 */
	private void loadSession() {
		session = ProfilingManager.getInstance().getProfileData();

		if (session == null) {
			finish();
		}
	}

	private void populateRecommendations() {
		if (session != null) {
			LayoutInflater inflater =
					(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout recommendationsLayout =
					(LinearLayout) findViewById(R.id.recommendations_layout_root);
			
			// The high-resolution recommendation is added only for screens meeting the minimum
			// dimensions held in integer resources.
			if (isHighResScreen()) {
				// Inflating against the parent without attaching gives the item correct layout
				// params before addView.
				LinearLayout item =
						(LinearLayout) inflater.inflate(R.layout.tuneupkit_recommendations_item,
								recommendationsLayout,
								false);
				TextView text = (TextView) item.findViewById(R.id.recommendation_item_text);
				text.setText(Html.fromHtml(getResources().
						getString(R.string.tuneupkit_recommendations_1_high_res_screen)));
				recommendationsLayout.addView(item);
			}
			
			LinearLayout item =
					(LinearLayout) inflater.inflate(R.layout.tuneupkit_recommendations_item,
							recommendationsLayout,
							false);
			TextView text = (TextView) item.findViewById(R.id.recommendation_item_text);
			text.setText("Example recommendation...");			
			recommendationsLayout.addView(item);						
		}
	}

	@SuppressLint("NewApi")
	private boolean isHighResScreen() {
		int specWidth = getResources().
				getInteger(R.integer.tuneupkit_recommendations_1_high_res_screen_minimum_dimen1);
		int specHeight = getResources().
				getInteger(R.integer.tuneupkit_recommendations_1_high_res_screen_minimum_dimen2);
				
		try {
			Display display = getWindowManager().getDefaultDisplay();
			Point realSize = new Point();
			display.getRealSize(realSize);
			// Sides are compared smaller-to-smaller and larger-to-larger so orientation doesn't
			// matter; for example a 1080x1920 screen against a 1920x1080 spec passes, since
			// 1080≥1080 and 1920≥1920.
			if (Math.min(realSize.x, realSize.y) >= Math.min(specWidth, specHeight) &&
					Math.max(realSize.x, realSize.y) >= Math.max(specWidth, specHeight)) {
				return true;
			} else {
				return false;
			}
		} catch (NoSuchMethodError e) {
			// Without getRealSize, fall back to the smallest screen width
			Configuration config = getResources().getConfiguration();
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// smallestScreenWidthDp times density gives pixels, for example 360 × 3.0 = 1080. Only
			// the smaller spec dimension is checked in this case.
			if (config.smallestScreenWidthDp * metrics.density >= Math.min(specWidth, specHeight)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void handleEvent(UiEvent event) {
		switch (event.getState()) {
			case ERROR:
				runOnUiThread(new RecommendationsRunnable(RecommendationsActivity.this));
				break;
			case SHOW_MAIN_ACTIVITY:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onNotify(Object event) {
		// Every notification is assumed to be a UiEvent; any other type fails the cast.
		handleEvent((UiEvent) event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-setting the content view discards previously added items, so the list is rebuilt. The
		// session loaded in onCreate is reused here.
		setContentView(R.layout.tuneupkit_recommendations);
		setupToolbar();
		populateRecommendations();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuneupkit_recommendations);
		loadSession();
		setupToolbar();
		populateRecommendations();
	}

	@Override
	public void onDestroy() {
        UiEventBus.getCallbacks().unregister(this);
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this activity directly rather than deferring to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            return true;
        } else {
	        return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		// The toolbar's up button closes the activity, just as back does.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
    public void onPause() {
		super.onPause();
        UiEventBus.getCallbacks().unregister(this);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Registers before checking the session, so a finish() from these checks still leaves
		// unregistering to onPause.
		UiEventBus.getCallbacks().register(this);
		ProfilingManager manager = ProfilingManager.getInstance();
		ProfileSession session = manager.getProfileData();
		if ((session == null) ||
				((session.getState() != SessionState.ANALYZING) &&
				(session.getState() != SessionState.SAVING))) {
			finish();
		} else if (ErrorDialogManager.getInstance().
				getPendingErrors().contains(PowerEvent.EXIT_TO_MAIN)) {
			finish();
		}
	}

}
