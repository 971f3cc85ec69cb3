/*
 * Handler that hides its drawer when a message with what 1000 arrives and ignores every other
 * message; it runs on the thread of the Looper it was created on.
 */
package com.sysalix.trepn.userinterface.graph;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler to handle drawer logic
 */
class DrawerHandler extends Handler {
    final SlidingDrawerBase drawer;

    DrawerHandler(SlidingDrawerBase drawer) {
        this.drawer = drawer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
            drawer.hideDrawer();
            break;
        default:
            break;
        }
    }
}
