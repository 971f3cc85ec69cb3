/*
 * Groups one list column: its adapter, its sort modes in header order, a title returned by
 * toString, and columnId, which populateHeaders uses as the index of the mode selected at start.
 */
package com.sysalix.trepn.userinterface.appusage;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

class SortColumn {
    private ArrayAdapter adapter;
    private ArrayList comparators;
    private int columnId;
    private String title;

    public SortColumn(String title, ArrayAdapter adapter, int columnId) {
        this.title = title;
        this.adapter = adapter;
        this.columnId = columnId;
        this.comparators = new ArrayList();
    }

    public ArrayAdapter getAdapter() {
        return this.adapter;
    }

    public void addComparator(SortMode mode) {
        this.comparators.add(mode);
    }

    public ArrayList getComparators() {
        // The live list is returned, so adding to it changes the column.
        return this.comparators;
    }

    public int getColumnId() {
        return this.columnId;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
