/*
 * Moves the pager to a fixed page when a navigation button is tapped. The activity creates one
 * instance per button, with position equal to the button's index.
 */
package com.sysalix.trepn.userinterface.tutorial;

import android.support.v4.view.ViewPager;
import android.view.View;

class NavigationClickListener implements View.OnClickListener {
		private final ViewPager pager;
		private final int position;
		final TutorialBaseActivity activity;

		NavigationClickListener(TutorialBaseActivity activity, ViewPager pager, int position) {
			this.activity = activity;
			this.pager = pager;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			pager.setCurrentItem(position);
		}
	}
