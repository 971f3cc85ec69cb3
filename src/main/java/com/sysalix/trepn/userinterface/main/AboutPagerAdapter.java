/*
 * Feeds the about screen's view pager from a list of fragments supplied by the caller. It serves
 * each page by its position in that list and reports the list's size as the page count.
 */
package com.sysalix.trepn.userinterface.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

class AboutPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	final AboutActivity activity;

	private final ArrayList fragments;

	public AboutPagerAdapter(AboutActivity activity, FragmentManager fm,
			ArrayList fragments) {
		super(fm);
		this.activity = activity;
		this.fragments = fragments;
	}

	@Override
	public int getItemPosition(Object item) {
		// POSITION_NONE: every page is rebuilt on update
		return -2;
	}

	@Override
	public Fragment getItem(int position) {
		// The list is raw, so each element must be a Fragment or this cast throws
		// ClassCastException.
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
