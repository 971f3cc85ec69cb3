/*
 * Keeps the navigation buttons in step with the pager and ends the tutorial when the closing page
 * is selected, updating the activity's shared currentPage.
 */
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
     * When position equals lastPage, the pager is disabled and the activity finishes after 200 ms.
     * Otherwise the disabled button moves to position.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == lastPage) {
            pager.setEnabled(false);
            // The finish runs later through the activity's handler; currentPage is not changed on
            // this path.
            activity.handler.postDelayed(new FinishTutorialRunnable(this), 200L);
        } else {
            ((ImageButton)activity.navigationButtons.get(activity.currentPage)).setEnabled(true);
            ((ImageButton)activity.navigationButtons.get(position)).setEnabled(false);
            // Stored after the swap so the next selection re-enables the correct button. For
            // example, moving from page 0 to page 2 enables button 0, disables button 2 and stores
            // 2.
            activity.currentPage = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
