/*
 * Shows a popup above the graph with an application-state value and optional text, and keeps it
 * placed while the graph rescales. show() builds a new window each time, dismissing any old one
 * first, and records the popup's x, y, height, the state value and the y-axis maximum at that
 * moment. refresh() reads that saved state later: it either dismisses the popup or, when the axis
 * maximum has grown, moves the popup vertically to follow the rescaled value. PopupTouchListener,
 * created in show(), closes the window when the user touches outside it.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.utilities.TrepnUtils;

public class DatalinePopupManager {

    final GraphView graphView;
    PopupWindow popupWindow;
    private int popupX;
    private int popupY;
    private int popupHeight;
    /**
     * Saved by show() so refresh() can work out the value's new pixel height after the axis is
     * rescaled.
     */
    private int stateValue;
    /**
     * The application-state y-axis maximum last seen; refresh() compares it with the current
     * maximum to detect a rescale.
     */
    private long lastAppState;

    protected DatalinePopupManager(GraphView graphView) {
        this.graphView = graphView;
    }

    /**
     * Places the popup centred on x, with its bottom edge at y, and clamps it so it never sits
     * above the view's top or the title bar offset.
     */
    final void show(int stateValue, String stateText, int x, int y) {
        this.stateValue = stateValue;
        lastAppState = graphView.getYAxisMax(MetricType.APPLICATION_STATE);
        LayoutInflater inflater = (LayoutInflater) graphView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.graph_dataline_popup, null);

        // Closes any earlier popup first, so only one popup exists and the old window is not left
        // on screen.
        dismiss();

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the window a non-null background drawable; outside touches are reported through
        // the interceptor because setOutsideTouchable is enabled next.
        BitmapDrawable background = new BitmapDrawable(graphView.getContext().getResources());
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new PopupTouchListener(this));
        String text = graphView.getResources().getString(
                R.string.graph_popup_application_state_value_label) + stateValue;
        if (!TrepnUtils.isNullOrEmpty(stateText)) {
            text += "\n" + stateText;
        }
        ((TextView) layout.findViewById(R.id.tvPopupText)).setText(text);

        int[] location = new int[2];
        graphView.getLocationOnScreen(location);
        android.graphics.Point anchorPoint = new android.graphics.Point(location[0], location[1]);

        // Measures the layout now so its width and height are known before it is shown and can be
        // used to position it.
        layout.measure(graphView.getWidth(), graphView.getHeight());
        popupX = x - layout.getMeasuredWidth() / 2;
        popupHeight = layout.getMeasuredHeight();
        popupY = y - popupHeight;

        // Takes the lowest allowed top edge, the larger of the view's screen top and
        // titleBarOffset, so a tap near the top cannot push the popup off the graph.
        popupY = Math.max(popupY, Math.max(anchorPoint.y, graphView.titleBarOffset));
        popupWindow.showAtLocation(graphView, Gravity.NO_GRAVITY, popupX, popupY);
    }

    final void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Acts only while the popup is showing and the application-state series is present and reports
     * isHidden() true.
     */
    protected void refresh() {
        if (isShowing()) {
            MetricSeries appSeries =
                    ProfilingManager.getInstance().getStatisticsCache()
                            .getSensorLine(graphView.getResources()
                                    .getInteger(R.integer.sensor_application_state));
            if (appSeries != null) {
                if (appSeries.isHidden()) {
                    ProfileSession session = ProfilingManager.getInstance().getProfileData();
                    long newAppState = graphView.getYAxisMax(MetricType.APPLICATION_STATE);
                    if (session != null && session.getState() == SessionState.PROFILING &&
                        ProfilingManager.getInstance().isLiveMode() &&
                        MetricType.TIME.getTimestamp() > 60000L) {
                        // During live profiling with a timestamp past 60000 the popup is closed
                        // instead of moved.
                        dismiss();
                    }
                    else if (newAppState > lastAppState) {
                        int[] location = new int[2];
                        graphView.getLocationOnScreen(location);
                        android.graphics.Point anchorPoint =
                                new android.graphics.Point(location[0], location[1]);
                        // Pixel height of the value is stateValue * graphHeight / newAppState,
                        // measured up from endPoint.y; e.g. anchor 100, value 5, height 400, max
                        // 10, endPoint.y 450, popup 60 gives 100 + (450 - 200) - 60 = 290.
                        popupY = anchorPoint.y
                                 + (int) ((stateValue * graphView.getGraphHeight()) / newAppState -
                                          graphView.getEndPoint().y) * -1
                                 - popupHeight;
                        popupY = Math.max(popupY, Math.max(anchorPoint.y, graphView.titleBarOffset));
                        popupWindow.update(popupX, popupY, ViewGroup.LayoutParams.WRAP_CONTENT,
                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    lastAppState = newAppState;
                }
            }
        }
    }

}
