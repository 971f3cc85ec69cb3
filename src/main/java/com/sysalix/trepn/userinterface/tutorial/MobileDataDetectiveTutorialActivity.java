/*
 * Supplies three fixed title and body pages. The base activity appends its closing page, so the
 * pager shows four pages in total.
 */
package com.sysalix.trepn.userinterface.tutorial;

import java.util.ArrayList;

public class MobileDataDetectiveTutorialActivity extends TutorialBaseActivity {

    @Override
	protected ArrayList createPages() {

		ArrayList pages = new ArrayList();

		pages.add(new TutorialPageFragment("TITLE1", "body body body"));
		pages.add(new TutorialPageFragment("TITLE2", "body body body"));
		pages.add(new TutorialPageFragment("TITLE3", "body body body"));

		return pages;
	}

}
