/*
 * Serves the prebuilt page fragments to the pager by index. getCount is the size of the list, so
 * the closing page the activity appended is included. The list is kept by reference as passed in.
 */
package com.sysalix.trepn.userinterface.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TutorialPagerAdapter extends FragmentPagerAdapter {
		private final ArrayList pages;
        final TutorialBaseActivity activity;

        public TutorialPagerAdapter(TutorialBaseActivity activity, FragmentManager fragmentManager, ArrayList pages) {
            super(fragmentManager);
            this.activity = activity;
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the same stored fragment instance for a given index instead of creating a
            // new one.
            return (Fragment)pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
