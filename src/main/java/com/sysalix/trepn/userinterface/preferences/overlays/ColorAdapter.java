/*
 * Supplies one plain colored square per entry in the chooser's preset color array, for use in a
 * list or grid view. The item count always matches that array's length.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class ColorAdapter extends BaseAdapter {

    final ColorChooser chooser;

    public ColorAdapter(ColorChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public int getCount() {
        return chooser.presetColors.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers must use the position to index the chooser's
        // preset colors.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is built on every call and convertView is not reused.
        View color = new View(chooser.getContext());
        color.setBackgroundColor(chooser.presetColors[position]);
        // AbsListView.LayoutParams takes pixels, so each square is 90 by 90 pixels whatever the
        // screen density.
        color.setLayoutParams(new AbsListView.LayoutParams(90, 90));
        return color;
    }
}
