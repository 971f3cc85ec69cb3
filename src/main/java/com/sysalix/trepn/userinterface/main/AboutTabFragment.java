/*
 * Base for the about screen's tab pages: it keeps the owning activity for resource lookups and
 * makes each page supply its own tab title.
 */
package com.sysalix.trepn.userinterface.main;

import android.support.v4.app.Fragment;

abstract class AboutTabFragment extends Fragment {

	final AboutActivity activity;

	AboutTabFragment(AboutActivity activity) {
		this.activity = activity;
	}

	public abstract String getTitle();

}
