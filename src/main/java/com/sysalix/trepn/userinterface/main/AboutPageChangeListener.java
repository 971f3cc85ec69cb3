package com.sysalix.trepn.userinterface.main;

import android.support.v4.view.cs;
import android.widget.ImageButton;

/**
 * Keeps the disabled navigation button and the toolbar title in step with the selected page.
 */
class AboutPageChangeListener implements cs {
	final AboutActivity activity;

	AboutPageChangeListener(AboutActivity activity) {
		this.activity = activity;
	}

	// Scroll state changed
	@Override
	public void b(int state) {
	}

	// Page scrolled
	@Override
	public void a(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// Page selected: move the disabled navigation button and update the title
	@Override
	public void a(int position) {
		((ImageButton) activity.navButtons.get(activity.currentPage)).setEnabled(true);
		((ImageButton) activity.navButtons.get(position)).setEnabled(false);
		// Must come after re-enabling the old button, since that lookup uses the previous
		// currentPage.
		activity.currentPage = position;
		AboutTabFragment fragment = (AboutTabFragment) activity.pages
				.get(position);
		if (fragment != null) {
			activity.toolbar.setTitle(fragment.getTitle());
		}
	}
}
