/*
 * Closes the dataline popup when a touch lands outside it, and may turn live mode back on.
 */
package com.sysalix.trepn.userinterface.graph;

import android.view.MotionEvent;
import android.view.View;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;

class PopupTouchListener implements View.OnTouchListener {

    final DatalinePopupManager owner;

    PopupTouchListener(DatalinePopupManager owner) {
        this.owner = owner;
    }

    /**
     * Outside touches arrive because show() sets the window outside-touchable; live mode comes
     * back only while the timestamp is below 60000.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            owner.popupWindow.dismiss();
            if (MetricType.TIME.getTimestamp() < 60000L) {
                ProfilingManager.getInstance().setLiveMode(true);
            }
            return true;
        }
        return false;
    }

}
