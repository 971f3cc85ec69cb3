/*
 * Shows three about pages (version, license and device info) in a swipeable pager, with one
 * navigation button per page in a row below it. The index of the visible page is kept in
 * currentPage, and the button at that index is disabled to mark it. AboutPageChangeListener and
 * TabClickListener read and change currentPage, navButtons, pages and toolbar directly. The page
 * index is saved under "mPosition" and restored before the views are built, so a recreated
 * activity opens on the same page.
 */
package com.sysalix.trepn.userinterface.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;

import java.util.ArrayList;

public class AboutActivity extends android.support.v7.app.AppCompatActivity {

	ViewPager pager;
	private AboutPagerAdapter pagerAdapter;
	/**
	 * Index into both pages and navButtons, from 0 to 2 for the three pages; it is restored in
	 * onCreate before initViews reads it.
	 */
	int currentPage = 0;
	/**
	 * Holds one button per page, in the same order as pages, so a page index also selects its
	 * button.
	 */
	ArrayList navButtons = new ArrayList();
	ArrayList pages;
	Toolbar toolbar;

	public void initViews() {
		setContentView(R.layout.sliding_tab);

		pages = new ArrayList();
		pages.add(new AboutVersionFragment(this));
		pages.add(new LicenseFragment(this));
		pages.add(new DeviceInfoFragment(this));
		pagerAdapter = new AboutPagerAdapter(this, getSupportFragmentManager(), pages);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			AboutTabFragment fragment = (AboutTabFragment) pages
					.get(currentPage);
			if (fragment != null) {
				getSupportActionBar().setTitle(fragment.getTitle());
			}
		}

		pager = (ViewPager) findViewById(R.id.pager);
		if (pager != null) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentPage);
			pager.setOnPageChangeListener(new AboutPageChangeListener(this));
		}

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout buttons = (LinearLayout) findViewById(R.id.pager_navigation);
		// Emptied before it is refilled so that index i matches page i even if initViews runs more
		// than once.
		navButtons.clear();
		if (buttons != null) {
			for (int i = 0; i < pages.size(); i++) {
				ImageButton button = (ImageButton) inflater.inflate(
						R.layout.navigation_button, null);
				buttons.addView(button);
				button.setOnClickListener(new TabClickListener(this, i));
				navButtons.add(button);
			}
		}
		((ImageButton) navButtons.get(currentPage)).setEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("mPosition", 0);
		}
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super removes whatever the superclass stored, so the bundle carries only
		// the page position.
		outState.clear();
		outState.putInt("mPosition", currentPage);
	}
}
