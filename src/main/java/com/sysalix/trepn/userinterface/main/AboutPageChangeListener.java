/*
 * Keeps the navigation buttons and toolbar title in step with swipes: when a page is selected, the
 * previous page's button is re-enabled, the new one is disabled and the activity's currentPage is
 * updated.
 */
package com.sysalix.trepn.userinterface.main;

import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

class AboutPageChangeListener implements ViewPager.OnPageChangeListener {
	final AboutActivity activity;

	AboutPageChangeListener(AboutActivity activity) {
		this.activity = activity;
	}

	// Scroll state changed
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// Page scrolled
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// Page selected: move the disabled navigation button and update the title
	@Override
	public void onPageSelected(int position) {
		((ImageButton) activity.navButtons.get(activity.currentPage)).setEnabled(true);
		((ImageButton) activity.navButtons.get(position)).setEnabled(false);
		// Storing the index lets the next selection re-enable this button and lets the activity
		// save the page.
		activity.currentPage = position;
		AboutTabFragment fragment = (AboutTabFragment) activity.pages
				.get(position);
		if (fragment != null) {
			activity.toolbar.setTitle(fragment.getTitle());
		}
	}
}
