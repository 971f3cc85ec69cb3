/*
 * Settings panel for a graph overlay with two plotted data points. It restores a show-value
 * checkbox, a value color, two data point spinners and two point colors from saved preferences.
 * Each control gets a listener that stores changes under the same key read here. Both spinners
 * work over the one loaded dataPoints list, each through its own adapter. The base setup runs
 * last, and the graph preview is found once and then kept.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.GraphOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.utilities.userinterface.ListItem;

public class GraphOverlayPreferences extends AbstractOverlayPreferences {
    public GraphOverlayPreferences(Context context) {
        super(context);
    }

    public GraphOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void populateViews() {
        // The list is reloaded on each call into the shared field that both adapters below use.
        dataPoints = loadDataPoints();
        // When nothing is saved, the checkbox falls back to a boolean resource default.
        final boolean showMaxValue = getSavedPreferences().getBoolean(getContext().getResources().getString(R.string.preferences_saved_overlay_show_value),
                getContext().getResources().getBoolean(R.bool.preferences_overlay_default_show_value));
        CheckBox showMaxValueCheckbox = (CheckBox) findViewById(R.id.preferences_overlay_show_value);
        showMaxValueCheckbox.setChecked(showMaxValue);
        showMaxValueCheckbox.setOnCheckedChangeListener(new GraphShowValueListener(this));

        // The layout must contain the value color button. Its background is the saved color, or
        // the resource default when none is saved.
        Button colorSelector = (Button) findViewById(R.id.preferences_overlay_value_color);
        colorSelector.setBackgroundColor(getSavedPreferences().getInt(
                getContext().getResources().getString(R.string.preferences_saved_overlay_value_color),
                getContext().getResources().getColor(R.color.preferences_overlay_default_value_color)));
        colorSelector.setOnClickListener(new GraphValueColorClickListener(this, colorSelector));

        final Spinner firstNumberSelector = (Spinner) findViewById(R.id.preferences_overlay_first_data_point);
        // -1 is the default when nothing is saved under this key, and it sends the spinner to
        // position 0.
        int pointID = getSavedPreferences().getInt(getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
        DataPointAdapter dataAdapter = new DataPointAdapter(this, getContext(), android.R.layout.simple_spinner_item, dataPoints);
        firstNumberSelector.setAdapter(dataAdapter);
        // The saved id is matched against each DataPointItem, skipping other ListItem kinds.
        // Example: saved id 7 held by the item at index 2 selects position 2. An id that no item
        // has leaves the spinner where setAdapter put it.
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
        // The second spinner gets a fresh adapter over the same list, so its choices match the
        // first spinner's.
        dataAdapter = new DataPointAdapter(this, getContext(), android.R.layout.simple_spinner_item, dataPoints);
        secondNumberSelector.setAdapter(dataAdapter);
        // The second spinner's saved id is read from its own key, with the same -1 default.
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

        // The first point color button must be present. It shows the saved color or the resource
        // default.
        colorSelector = (Button) findViewById(R.id.preferences_overlay_first_data_point_color);
        colorSelector.setBackgroundColor(getSavedPreferences().getInt(
                getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                getContext().getResources().getColor(R.color.preferences_overlay_default_first_data_point_color)));
        colorSelector.setOnClickListener(new GraphFirstPointColorClickListener(this, colorSelector));

        colorSelector = (Button) findViewById(R.id.preferences_overlay_second_data_point_color);
        int savedColor = getSavedPreferences().getInt(
                getContext().getResources().getString(R.string.preferences_saved_overlay_second_data_point_color),
                getContext().getResources().getColor(R.color.preferences_overlay_default_second_data_point_color));
        // The second point color button may be missing from the layout, so it is painted and wired
        // only when found.
        if (colorSelector != null) {
            colorSelector.setBackgroundColor(savedColor);
            colorSelector.setOnClickListener(new GraphSecondPointColorClickListener(this, colorSelector));
        }
        // The base setup runs only after every control above is filled and wired.
        super.populateViews();
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        // The graph view is looked up by id on the first call and stored through
        // setOverlayPreview, and later calls return the stored view.
        if (super.getOverlayPreview() == null) {
            GraphOverlay view = (GraphOverlay) findViewById(R.id.preferences_overlay_graph);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }
}
