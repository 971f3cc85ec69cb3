/*
 * Closes the activity held by the page change listener and swaps the default exit transition for
 * the tutorial fade animations. The override is called after finish, which is the order the
 * platform expects for the exit animation.
 */
package com.sysalix.trepn.userinterface.tutorial;

import com.sysalix.trepn.R;

class FinishTutorialRunnable implements Runnable {
    final TutorialPageChangeListener pageChangeListener;

    FinishTutorialRunnable(TutorialPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void run() {
        this.pageChangeListener.activity.finish();
        this.pageChangeListener.activity.overridePendingTransition(R.animator.tutorial_fade_in, R.animator.tutorial_fade_out);
    }
}
