/*
 * Handles a click on a sort header: it picks that header's mode, re-sorts the activity's adapter,
 * and moves the arrow to the clicked header.
 */
package com.sysalix.trepn.userinterface.appusage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysalix.trepn.R;

import java.util.Collections;

class SortClickListener implements View.OnClickListener {
    private final ImageView arrow;
    final AppUsageActivity  activity;
    private final SortMode  mode;

    SortClickListener(AppUsageActivity activity, SortMode mode, ImageView arrow) {
        this.activity = activity;
        this.mode = mode;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View view) {
        // A second click on the current mode flips its direction; switching to another mode keeps
        // whatever direction that mode last had.
        if (this.activity.sortMode == this.mode) {
            this.mode.toggleDirection();
        }

        this.activity.sortMode = this.mode;
        if (this.mode.isDescending()) {
            this.activity.adapter.sort(Collections.reverseOrder(this.activity.getComparator()));
        } else {
            this.activity.adapter.sort(this.activity.getComparator());
        }

        // All arrows are hidden first, so only the clicked header shows one.
        ViewGroup[] columns = this.activity.columnViews;
        for (ViewGroup column : columns) {
            ImageView columnArrow = (ImageView) column.findViewById(R.id.image1);
            if (columnArrow != null) {
                columnArrow.setVisibility(View.INVISIBLE);
            }
        }

        if (this.arrow != null) {
            if (this.mode.isDescending()) {
                // The up arrow marks descending here; ascending shows the down arrow that
                // populateHeaders sets at start.
                this.arrow.setImageResource(R.drawable.contextual_sort_up_fff);
            } else {
                this.arrow.setImageResource(R.drawable.contextual_sort_down_fff);
            }

            this.arrow.setVisibility(View.VISIBLE);
        }

    }

}
