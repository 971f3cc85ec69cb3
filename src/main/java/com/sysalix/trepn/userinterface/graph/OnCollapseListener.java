package com.sysalix.trepn.userinterface.graph;

/**
 * Told when the sliding drawer has opened, so the handle can show its collapse state.
 */
public interface OnCollapseListener {

    /**
     * Called once the drawer is open.
     */
    void onCollapse();
}
