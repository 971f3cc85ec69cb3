/*
 * Sets up the settings panel for a bar chart overlay from saved preferences. It loads the
 * selectable data points into the shared dataPoints field and fills two spinners from that one
 * list. Each spinner gets its saved choice back by matching data point id. Two buttons show the
 * saved bar colors. Every control gets a listener bound to the same preference key read here, so a
 * later change is stored where this method will find it next time. The base populateViews runs
 * last, and the preview view is looked up once and then kept by the base class.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.BarChartOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.utilities.userinterface.ListItem;

public class BarChartOverlayPreferences extends AbstractOverlayPreferences {
    public BarChartOverlayPreferences(Context context) {
        super(context);
    }

    public BarChartOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void populateViews() {
        // The list is reloaded on every call and written to the shared field, so both adapters
        // below work over the same items.
        dataPoints = loadDataPoints();
        final Spinner firstNumberSelector = (Spinner) findViewById(R.id.preferences_overlay_first_data_point);
        // -1 is the default when nothing is saved under this key, and it sends the spinner to
        // position 0 below.
        int pointID = getSavedPreferences().getInt(getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
        DataPointAdapter dataAdapter = new DataPointAdapter(this, getContext(), android.R.layout.simple_spinner_item, dataPoints);
        firstNumberSelector.setAdapter(dataAdapter);
        // The saved id is matched against each DataPointItem, and other ListItem kinds in the list
        // are skipped. Example: saved id 12 held by the item at index 3 selects position 3. If no
        // item has id 12, no selection is made and the spinner keeps the position it had after
        // setAdapter.
        if (pointID != -1) {
            for (int i = 0; i < dataPoints.size(); i++) {
                ListItem item = dataPoints.get(i);
                if (item instanceof DataPointItem && pointID == ((DataPointItem) item).getDataPoint().getId()) {
                    firstNumberSelector.setSelection(i);
                    break;
                }
            }

        } else {
            firstNumberSelector.setSelection(0);
        }

        firstNumberSelector.setOnItemSelectedListener(new DataPointSelectedListener(this,
                getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point)));

        final Spinner secondNumberSelector = (Spinner) findViewById(R.id.preferences_overlay_second_data_point);
        // The second spinner gets its own adapter, but over the same dataPoints list, so both
        // offer identical choices.
        dataAdapter = new DataPointAdapter(this, getContext(), android.R.layout.simple_spinner_item, dataPoints);
        secondNumberSelector.setAdapter(dataAdapter);
        pointID = getSavedPreferences().getInt(getContext().getResources().getString(R.string.preferences_saved_overlay_second_data_point), -1);
        if (pointID != -1) {
            for (int i = 0; i < dataPoints.size(); i++) {
                ListItem item = dataPoints.get(i);
                if (item instanceof DataPointItem && pointID == ((DataPointItem) item).getDataPoint().getId()) {
                    secondNumberSelector.setSelection(i);
                    break;
                }
            }
        } else {
            secondNumberSelector.setSelection(0);
        }

        secondNumberSelector.setOnItemSelectedListener(new DataPointSelectedListener(this,
                getContext().getResources().getString(R.string.preferences_saved_overlay_second_data_point)));

        // The layout must contain this button. Its background is the stored color, or the resource
        // default when none is saved.
        Button colorSelector = (Button) findViewById(R.id.preferences_overlay_first_data_point_color);
        colorSelector.setBackgroundColor(getSavedPreferences().getInt(
                getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                getContext().getResources().getColor(R.color.preferences_overlay_default_first_data_point_color)));
        colorSelector.setOnClickListener(new FirstColorClickListener(this, colorSelector));

        colorSelector = (Button) findViewById(R.id.preferences_overlay_second_data_point_color);
        int savedColor = getSavedPreferences().getInt(
                getContext().getResources().getString(R.string.preferences_saved_overlay_second_data_point_color),
                getContext().getResources().getColor(R.color.preferences_overlay_default_second_data_point_color));
        // The second color button may be missing from the layout, so it is painted and wired only
        // when found.
        if (colorSelector != null) {
            colorSelector.setBackgroundColor(savedColor);
            colorSelector.setOnClickListener(new SecondColorClickListener(this, colorSelector));
        }
        // The base setup runs after all the views above are filled and wired.
        super.populateViews();
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        // On the first call the bar chart view is found by id and stored through
        // setOverlayPreview, and later calls return the stored view. If the id is missing from the
        // layout, the lookup repeats on every call, and a view of another type fails the cast.
        if (super.getOverlayPreview() == null) {
            BarChartOverlay view = (BarChartOverlay) findViewById(R.id.preferences_overlay_bar_chart);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }

}
