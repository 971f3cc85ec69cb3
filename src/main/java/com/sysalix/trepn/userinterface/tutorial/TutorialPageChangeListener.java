package com.sysalix.trepn.userinterface.tutorial;

import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
    final TutorialBaseActivity activity;
    private final int lastPage;
    private final ViewPager pager;

    TutorialPageChangeListener(TutorialBaseActivity activity, int lastPage, ViewPager pager) {
        this.activity = activity;
        this.lastPage = lastPage;
        this.pager = pager;
    }

    /**
     * When arg0 equals lastPage, the pager is disabled and the activity finishes after 200 ms.
     * Otherwise the disabled button moves to arg0.
     */
    @Override
    public void onPageSelected(int arg0) {
        if (arg0 == lastPage) {
            pager.setEnabled(false);
            activity.handler.postDelayed(new FinishTutorialRunnable(this), 200L);
        } else {
            ((ImageButton)activity.navigationButtons.get(activity.currentPage)).setEnabled(true);
            ((ImageButton)activity.navigationButtons.get(arg0)).setEnabled(false);
            // Updated last so that the previous page's button can be re-enabled first.
            activity.currentPage = arg0;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
