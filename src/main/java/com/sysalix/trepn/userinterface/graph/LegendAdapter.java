/*
 * Feeds a legend list from two sorted lists of series, primary rows first and then secondary rows,
 * both addressed by one position. Each row shows the series name, and its colour comes from the
 * series' stored order value, taken from the colour source the first time it is needed.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.color.ColorSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegendAdapter extends ArrayAdapter<MetricSeries> {

    private Context context;
    private int itemLayoutId;
    private final List<MetricSeries> primarySensors;
    private final List<MetricSeries> secondarySensors;
    private ColorSource legendColors;

    /**
     * Both lists are sorted in place, so the caller's lists are reordered too; the superclass gets
     * only the primary list, which is why getCount and getSensorAt are overridden.
     */
    public LegendAdapter(Context context, int textViewResourceId,
            ArrayList<MetricSeries> primarySensors, ArrayList<MetricSeries> secondarySensors) {
        super(context, textViewResourceId, primarySensors);
        this.primarySensors = primarySensors;
        Collections.sort(this.primarySensors);
        this.secondarySensors = secondarySensors;
        Collections.sort(this.secondarySensors);
        this.context = context;
        this.itemLayoutId = textViewResourceId;
        legendColors = TrepnUtils.createDefaultFactory();
    }

    /**
     * Searches only the secondary list by equals and returns an index within it, or -1 when there
     * is no match or no list.
     */
    public int indexOf(MetricSeries series) {
        if (secondarySensors != null) {
            for (int i = 0; i < secondarySensors.size(); i++) {
                if (secondarySensors.get(i).equals(series)) {
                    return i;
                }
            }
            return -1;
        }
        else {
            return -1;
        }
    }

    /**
     * Positions past the primary list index the secondary list; e.g. 3 primary and 2 secondary
     * rows map position 4 to secondary index 1 and give null for 5.
     */
    public MetricSeries getSensorAt(int position) {
        int numPrimary = primarySensors.size();
        MetricSeries item = null;
        if (position < numPrimary) {
            item = primarySensors.get(position);
        }
        else {
            int newPosition = position - numPrimary;
            if (newPosition < secondarySensors.size()) {
                item = secondarySensors.get(newPosition);
            }
        }
        return item;
    }

    public ColorSource getColorScheme() {
        return legendColors;
    }

    public void setColorScheme(ColorSource source) {
        this.legendColors = source;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public int getSecondaryCount() {
        return secondarySensors == null ? 0 : secondarySensors.size();
    }

    /**
     * Keeps the secondary list sorted after each addition and asks the list to redraw; the call
     * does nothing when there is no secondary list.
     */
    public void addSensor(MetricSeries series) {
        if (secondarySensors != null) {
            secondarySensors.add(series);
            Collections.sort(secondarySensors);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return primarySensors.size() + (secondarySensors != null ? secondarySensors.size() : 0);
    }

    /**
     * Rebuilds each row from its series, inflating the layout only when no view is given for
     * reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater vi =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = vi.inflate(itemLayoutId, null);
        }
        TextView name = (TextView) itemView.findViewById(R.id.LegendItemName);
        LegendColorView color = (LegendColorView) itemView.findViewById(R.id.LegendItemColor);

        MetricSeries item = getSensorAt(position);
        if (item != null) {
            if (item.isHidden()) {
                name.setTextColor(Color.WHITE);
                // An order of 0 means no colour was given yet, so the next colour is taken and
                // stored on the series, which keeps it the same on later redraws.
                if (item.getOrder() == 0) {
                    item.setOrder(getColorScheme().nextColor());
                }
                color.setBackgroundColor(item.getOrder());
            }
            else {
                // Series that report isHidden() false are drawn in the same grey for name and
                // swatch.
                name.setTextColor(0xff444444);
                color.setBackgroundColor(0xff444444);
            }

            name.setText(item.getName());
            return itemView;
        }
        else {
            // A position beyond both lists returns the given reuse view unchanged, which may be
            // null.
            return convertView;
        }
    }
}
