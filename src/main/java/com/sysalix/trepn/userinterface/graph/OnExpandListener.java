package com.sysalix.trepn.userinterface.graph;

/**
 * Told when the sliding drawer has closed, so the handle can show its expand state.
 */
public interface OnExpandListener {

    /**
     * Called once the drawer is closed.
     */
    void onExpand();
}
