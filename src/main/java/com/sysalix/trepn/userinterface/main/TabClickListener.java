/*
 * Tab header handler on the About screen that moves the pager to the tab index fixed at
 * construction.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final AboutActivity activity;

    private final int tabIndex;

    TabClickListener(AboutActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(tabIndex);
    }

}
