package com.sysalix.trepn.userinterface.graph;

/**
 * Show and hide notifications keyed by index. The implementer decides what the index refers to.
 */
public interface VisibilityCallback {

    /**
     * Signals that the item at the given index should become visible
     * 
     * @param index
     *            The index of the item
     */
    void onShow(int index);

    /**
     * Signals that the item at the given index should be hidden
     * 
     * @param index
     *            The index of the item
     */
    void onHide(int index);
}
