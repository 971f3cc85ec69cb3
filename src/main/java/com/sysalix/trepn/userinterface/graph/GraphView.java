/*
 * A custom Android view that plots the metric series held in ProfilingManager's statistics cache
 * as lines against time. onDraw paints the background, gridlines, x-axis labels, y-axis title,
 * every series and then the y-axis tick labels, and finally refreshes the popup manager. The plot
 * rectangle runs from startPoint to endPoint. Both are built lazily from the margin dimensions,
 * cleared on resize, and endPoint is shifted left by the split scroll offset. One Paint is shared
 * by every drawing step, so each step sets its own colour, width and alignment before it draws.
 * Touches go to GraphTouchController and a GestureDetector, and the y axis cycles through the
 * types of the series that are drawn.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.color.ColorSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GraphView extends View implements GraphHost {
    private DatalinePopupManager datalinePopupManager;

    /**
     * Top-left corner of the plot area in view pixels (left margin, top margin); built by
     * getStartPoint and nulled by onSizeChanged so it follows the new size.
     */
    protected PointF startPoint;
    /**
     * Bottom-right corner of the plot area; its x is reduced by scrollOffset when
     * setSplitVisibility rebuilds it, but getEndPoint rebuilds it without that offset after a
     * resize.
     */
    protected PointF endPoint;

    /**
     * Shared paint created once by getPaint; colour, stroke width, text size and alignment persist
     * between draw steps, so every method sets what it needs first.
     */
    private Paint paint;

    private int backgroundColor;
    private int gridlineColor;
    private int textColor;
    private MetricType defaultDataType;
    private ColorSource colorDesignator;
    int titleBarOffset;

    /**
     * Last offset passed to setSplitVisibility; the next call subtracts it to get the change in
     * offset.
     */
    private int scrollOffset;
    private GraphTouchController touchManager;

    private GestureDetector tapDetector;
    private boolean fillGraph = false;
    private boolean showApplications = false;

    /**
     * Position of yAxisType in the list built by getYAxisDataTypes; that method resets it to the
     * current type's position, cycleYAxisType advances it and getYAxisType wraps it to 0 when the
     * list has shrunk.
     */
    private int yAxisIndex;
    private MetricType yAxisType;

    public GraphView(Context context) {
        super(context);
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Draws the battery series as line segments coloured by the charging state read from a second
     * series, drawing a power icon where the state changes; both series stay read-locked for the
     * whole walk and the charging iterator is advanced in step with battery timestamps.
     */
    private void drawBatteryDataline(Canvas canvas, MetricSeries battery, MetricSeries batteryCharging,
            int color) {
        if (battery == null || batteryCharging == null) {
            return;
        }

        // Because && binds tighter than ||, this returns when the series is persistent, or when
        // the view is merged and the series reports isHidden() false.
        if (battery.isPersistent() || getGraphViewType() == GraphViewType.MERGED_VIEW
                && !battery.isHidden()) {
            return;
        }

        Paint pFit = getPaint();
        pFit.setStrokeWidth(getDatalineWidth());

        // A zero colour means the series has no colour yet, so one is taken from the colour
        // source; the actual line colour is picked below from the charging state and
        // battery.getOrder().
        if (color == 0) {
            battery.setOrder(getColorDesignator().nextColor());
        }
        pFit.setColor(color);

        float lastX = -1;

        long currentMin = MetricType.TIME.getCurrentMin();

        long deltaX = MetricType.TIME.getCurrentMax() - currentMin;

        // Vertical scale starts at the shared y-axis maximum for this type, which getYAxisMax
        // keeps at 1 or more, and only grows while points are read.
        long deltaY = getYAxisMax(battery.getType());

        boolean charging;
        batteryCharging.lockRead();
        battery.lockRead();

        Iterator<?> iterator = batteryCharging.iterator();

        TimedEvent chargingValue = null;
        if (iterator.hasNext()) {
            chargingValue = (TimedEvent) iterator.next();
        }

        // The first charging event sets the starting state: charging unless its display value
        // equals the not-charging resource integer; with no events the line starts as not
        // charging.
        charging = chargingValue != null
                && chargingValue.getDisplayValue() != getResources()
                        .getInteger(R.integer.battery_status_not_charging);

        if (charging)
            pFit.setColor(getResources().getColor(R.color.graph_battery_dataline_invalid));
        else
            pFit.setColor(battery.getOrder());

        // Both icons are decoded from resources on every call of this method.
        Bitmap chargingIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.power_source_attached);
        Bitmap notChargingIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.power_source_detached);

        boolean lastCharging = charging;
        float lastY = -1;
        for (Iterator<?> dpointIterator = (Iterator<?>) battery.getLock().iterator(); dpointIterator.hasNext();) {
            TimedEvent dpoint = (TimedEvent) dpointIterator.next();
            long timestamp = dpoint.getTimestamp();

            int value = dpoint.getDisplayValue();

            // While the session is analyzing, each point is handed to the manager first and the
            // visible time range is re-read because processing can move it.
            if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.ANALYZING) {
                // While analyzing, each point goes through the manager and the
                // visible time range may change
                ProfilingManager.getInstance().processDataPoint(dpoint, battery.getType());
                currentMin = MetricType.TIME.getCurrentMin();
                deltaX = MetricType.TIME.getCurrentMax() - currentMin;
            }

            // Both the stored peak and the local scale compare by absolute value, so a value of
            // -150 against a scale of 100 makes deltaY -150.
            if (Math.abs(value) > Math.abs(battery.getPeakValue())) {
                battery.setPeak(value);
            }

            if (Math.abs(value) > Math.abs(deltaY)) {
                deltaY = value;
            }

            // Get our height and width
            float currentX = (timestamp - currentMin) * getGraphWidth() / deltaX + getStartPoint().x;

            float currentY;
            if (deltaY != 0) {
                // Maps the value upward from the bottom edge: value 50, deltaY 100, height 300 and
                // bottom 350 give 350 - 150 = 200.
                currentY = getEndPoint().y - value * getGraphHeight() / deltaY;
            } else {
                currentY = getStartPoint().y;
            }

            // A segment is drawn only when there is a previous point, the current point is not
            // above the plot top or left of the plot start (half-pixel tolerance), and the
            // previous point is not past the right edge.
            if (lastY >= 0 && currentY >= getStartPoint().y - 0.5f
                    && currentX >= getStartPoint().x - 0.5f && lastX < getEndPoint().x) {

                // Clip the previous point to the start of the graph
                if (lastX < getStartPoint().x) {
                    // Moves the previous point along the segment to the left edge: from (30,100)
                    // to (70,200) with start x 50, lastY becomes 100 + 100*20/40 = 150 and lastX
                    // becomes 50.
                    lastY += (currentY - lastY) * (getStartPoint().x - lastX)
                            / (currentX - lastX);
                    lastX = getStartPoint().x;
                    // Clip the current point to the end of the graph
                } else if (currentX > getEndPoint().x) {
                    // Cuts the segment at the right edge by the same linear interpolation; since
                    // lastX then equals the edge on the next pass, the lastX < end check skips
                    // every later point.
                    currentY = lastY
                            + (currentY - lastY) * (getEndPoint().x - lastX)
                                    / (currentX - lastX);
                    currentX = getEndPoint().x;
                }

                // The state changed between the previous segment and this one: the charging icon
                // goes at the segment start, the not-charging icon at its end, both at half the
                // graph height.
                if (lastCharging != charging) {
                    if (charging)
                        canvas.drawBitmap(chargingIcon, lastX - chargingIcon.getWidth() / 2,
                                getGraphHeight() / 2.0f, null);
                    else
                        canvas.drawBitmap(notChargingIcon, currentX - chargingIcon.getWidth() / 2,
                                getGraphHeight() / 2.0f, null);
                }

                canvas.drawLine(lastX, lastY, currentX, currentY, pFit);
            }

            /* Scan in the charging data until time overlaps */
            boolean nextCharging = charging;
            // Advances through charging events while this battery point is later than the current
            // event, recomputing the state and paint colour each step; the new colour applies to
            // the next segment.
            while (chargingValue != null && dpoint.getTimestamp() > chargingValue.getTimestamp()
                    && iterator.hasNext()) {
                chargingValue = (TimedEvent) iterator.next();

                if (chargingValue == null)
                    break;

                nextCharging = chargingValue != null
                        && chargingValue.getDisplayValue() != getResources()
                                .getInteger(R.integer.battery_status_not_charging);

                pFit.setColor(nextCharging ? getResources().getColor(
                        R.color.graph_battery_dataline_invalid) : battery.getOrder());
            }

            // Shifts the state so that the next pass compares this segment's charging flag with
            // the one found by the scan.
            lastCharging = charging;
            lastX = currentX;
            charging = nextCharging;
            lastY = currentY;
        }
        // Locks are released in the reverse of the order they were taken.
        battery.unlockRead();
        batteryCharging.unlockRead();
    }

    /**
     * Determines if the x position is in the left margin.
     * 
     * @param x the position to check
     * @return true if the position is in the left margin
     */
    boolean isInLeftMargin(float x) {
        return x < getResources().getDimension(R.dimen.graph_left_margin);
    }

    /**
     * Draws evenly spaced vertical lines from the plot's left edge to its right edge, using at
     * least the minimum gridline count; with width 400 and 5 lines they are 100 pixels apart.
     */
    private void drawVerticalGridlines(Canvas canvas) {
        float startY = getStartPoint().y;
        float endY = getEndPoint().y;

        int numOfLines = getNumVerticalLines();
        if (numOfLines < getResources().getInteger(R.integer.graph_minimum_gridlines)) {
            numOfLines = getResources().getInteger(R.integer.graph_minimum_gridlines);
        }

        float deltaX = 0;
        if (numOfLines - 1 < 0) {
            deltaX = 0;
        } else {
            deltaX = (getGraphWidth() / (numOfLines - 1));
        }

        // Draw the lines
        float iX = getStartPoint().x;
        for (int i = 0; i < numOfLines; i++) {
            canvas.drawLine(iX, startY, iX, endY, getPaint());
            iX += deltaX;
        }
    }

    private void drawHorizontalGridlines(Canvas canvas, MetricType dataType) {
        int numOfLines = getYAxisLineCount(dataType);
        if (numOfLines < getResources().getInteger(R.integer.graph_minimum_gridlines)) {
            numOfLines = getResources().getInteger(R.integer.graph_minimum_gridlines);
        }

        // Lines start one tick length left of the plot, so each gridline also serves as a y-axis
        // tick mark.
        float startX = getStartPoint().x - getResources().getDimensionPixelSize(R.dimen.graph_yaxis_tick_length);
        final float endX = getEndPoint().x;

        float deltaY = 0;
        if (numOfLines - 1 >= 0) {
            deltaY = getGraphHeight() / (numOfLines - 1);
        }

        // Lines are drawn from the bottom edge upward so they fall on the same heights as the
        // labels from drawYAxisLabels.
        float iY = getEndPoint().y;
        for (int i = 0; i < numOfLines; i++) {
            canvas.drawLine(startX, iY, endX, iY, getPaint());
            iY = iY - deltaY;
        }
    }

    /**
     * Collects the distinct types of sensor series that report isHidden() true and are not
     * persistent, in cache order. As a side effect it sets yAxisIndex to the position of
     * yAxisType. defaultDataType is appended when applications are shown, without a duplicate
     * check.
     */
    private ArrayList<MetricType> getYAxisDataTypes() {
        ArrayList<MetricType> dataTypes = new ArrayList<MetricType>();
        for (MetricSeries data : (Collection<MetricSeries>) ProfilingManager.getInstance().getStatisticsCache().getSensorLineList()) {
            if (!data.isPersistent() && data.isHidden()) {
                if (!dataTypes.contains(data.getType())) {
                    if (yAxisType == data.getType()) {
                        yAxisIndex = dataTypes.size();
                    }
                    dataTypes.add(data.getType());
                }
            }
        }

        if (showApplications) {
            dataTypes.add(defaultDataType);
        }

        return dataTypes;
    }

    /**
     * Returns the largest peak among drawn sensor series of this type, never below 1. Each peak is
     * first raised to at least scale / graph_yaxis_max_floor, for example scale 1000 and floor 10
     * lift a peak of 40 to 100. A floor that divides to 0 is replaced by 1.
     */
    public long getYAxisMax(MetricType dataType) {
        long max = 1;
        for (MetricSeries data : (Collection<MetricSeries>) ProfilingManager.getInstance().getStatisticsCache().getSensorLineList()) {
            if (dataType == data.getType()) {
                if (!data.isPersistent() && data.isHidden()) {
                    long peak = data.getPeakValue();
                    if (peak < data.getType().getScale()
                            / getResources().getInteger(R.integer.graph_yaxis_max_floor)) {
                        peak = data.getType().getScale()
                                / getResources().getInteger(R.integer.graph_yaxis_max_floor);
                        if (peak == 0) {
                            peak = 1;
                        }
                    }
                    if (max < peak) {
                        max = peak;
                    }
                }
            }
        }

        // Application lines share the default type's axis, so their peaks count toward it, floored
        // using defaultDataType's scale.
        if (dataType == MetricType.APPLICATION || dataType == defaultDataType) {
            for (MetricSeries data : (Collection<MetricSeries>) ProfilingManager.getInstance().getStatisticsCache().getProfilingLineList()) {
                if (!data.isPersistent() && data.isHidden()) {
                    long peak = data.getPeakValue();
                    if (peak < defaultDataType.getScale()
                            / getResources().getInteger(R.integer.graph_yaxis_max_floor)) {
                        peak = defaultDataType.getScale()
                                / getResources().getInteger(R.integer.graph_yaxis_max_floor);
                        if (peak == 0) {
                            peak = 1;
                        }
                    }
                    if (max < peak) {
                        max = peak;
                    }
                }
            }
        }

        return max;
    }

    public long getYAxisMax(MetricSeries dataset) {
        long max = 1;
        if (dataset == null) {
            // A null series gets the minimum maximum of 1.
            return max;
        }

        max = getYAxisMax(dataset.getType());
        return max;
    }

    @Override
    public void onScrollStart() {
        // Dismiss any existing tooltip
        if (datalinePopupManager != null) {
            datalinePopupManager.dismiss();
            datalinePopupManager = null;
        }

    }

    @Override
    public void setSplitVisibility(int offset, boolean reset) {
        // delta is the change since the last call, and histX is where the plot start moves by that
        // change.
        float delta = offset - scrollOffset;
        scrollOffset = offset;

        float minimum = getStartPoint().x;
        float maximum = getEndPoint().x;
        float histX = delta + getStartPoint().x;

        if (reset) {
            // The gesture calls below may change live mode, so the flag is captured first and
            // restored after them.
            boolean wasLiveMode = ProfilingManager.getInstance().isLiveMode();
            touchManager.getGestureListener().onGestureChange(minimum, getEndPoint().x, histX,
                    maximum);
            touchManager.getGestureListener().onGestureEnd();

            ProfilingManager.getInstance().setLiveMode(wasLiveMode);
        }

        // Rebuilds the bottom-right corner with the right edge pulled in by the offset: width 800,
        // right margin 20 and offset 100 give x = 680.
        endPoint = new PointF(getWidth()
                - getResources().getDimension(R.dimen.graph_right_margin) - scrollOffset, getHeight()
                - getResources().getDimension(R.dimen.graph_top_margin)
                - getResources().getDimension(R.dimen.graph_bottom_margin));
    }

    /**
     * Draws evenly spaced time labels under the plot in TIME scale units, with the axis title in
     * the middle slot instead of a value.
     */
    protected void drawXAxisLabels(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setStrokeWidth(getResources().getDimension(R.dimen.graph_text_stroke_width));

        final float yCoord = getEndPoint().y + getTextSize();
        float titleYCoord = yCoord + getResources().getInteger(R.integer.graph_xaxis_margin);

        // Determine the time range shown on the x axis
        long currentMin = MetricType.TIME.getCurrentMin() / MetricType.TIME.getScale();
        long deltaY = MetricType.TIME.getCurrentMax() / MetricType.TIME.getScale() - currentMin;

        int numVals = getResources().getInteger(R.integer.graph_num_xaxis_values);
        for (int i = 0; i < numVals; i++) {
            // Integer division truncates: with 5 labels, minimum 0 and range 10 the values are 0,
            // 2, title, 7 and 10.
            long val = i * deltaY / (numVals - 1) + currentMin;

            float xCoord = getStartPoint().x + (i * getGraphWidth() / (numVals - 1));

            if (i == numVals / 2) {
                canvas.drawText(MetricType.TIME.toString(), xCoord, titleYCoord, paint);
            } else {
                canvas.drawText(Long.toString(val), xCoord, titleYCoord, paint);
            }
        }
    }

    /**
     * Width and colour are set on the shared paint here because both gridline helpers draw with
     * getPaint().
     */
    protected void drawGridlines(Canvas canvas, final MetricType dataType) {
        getPaint().setStrokeWidth(
                getResources().getDimension(R.dimen.graph_gridline_width));
        getPaint().setColor(gridlineColor);

        // Draw the lines
        drawHorizontalGridlines(canvas, dataType);
        drawVerticalGridlines(canvas);
    }

    /**
     * Writes right-aligned value labels left of the plot from the top value down to 0; with 5
     * values and scaledMax 2.0 they read 2.0, 1.5, 1.0, 0.5 and 0.
     */
    protected void drawYAxisLabels(Canvas canvas, MetricType type, double scaledMax) {
        Paint paint = getPaint();
        paint.setColor(getTextColor());
        paint.setTextSize(getTextSize());
        paint.setStrokeWidth(getResources().getDimension(R.dimen.graph_text_stroke_width));
        paint.setTextAlign(Paint.Align.RIGHT);
        final float xCoord = getStartPoint().x - getResources().getDimension(R.dimen.graph_yaxis_margin);

        // Labels run from zero up to the scaled maximum
        double currentMin = 0;
        double currentMax = scaledMax;
        double deltaY = currentMax - currentMin;

        int numberOfValues = getYAxisValueCount(type);

        for (int i = numberOfValues - 1; i >= 0; i--) {
            double val = i * deltaY / (numberOfValues - 1) + currentMin;
            // formatValue also receives the axis maximum and whether this is the bottom label, so
            // the type chooses the format.
            String text = type.formatValue(val, scaledMax, i == 0);

            final float yCoord = getEndPoint().y - (i * (getGraphHeight()) / (numberOfValues - 1));

            // find text center so that it can be drawn on correct location
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // exactCenterY is the text centre measured from the baseline, so subtracting it
            // centres the label on the gridline height.
            final float required_y = yCoord - textBounds.exactCenterY();
            canvas.drawText(text, xCoord, required_y, paint);
        }
    }

    /**
     * Reused for every label measurement so onDraw does not allocate a Rect per label.
     */
    private final Rect textBounds = new Rect();

    protected void drawDataline(Canvas canvas, MetricSeries data) {
        if (data != null) {
            // The series' stored order is passed as its colour.
            drawDataSeries(canvas, data, data.getOrder(), getDatalineWidth(), false, fillGraph);
        }
    }

    /**
     * Draws one series as clipped line segments and, when fillGraph is set, a translucent area
     * down to the bottom edge; tooltip calls draw any non-null series, while other calls only draw
     * non-persistent series that report isHidden() true.
     */
    protected void drawDataSeries(Canvas canvas, MetricSeries data, int color, float lw,
            boolean toolTip, boolean fillGraph) {

        if (data == null || !(toolTip || data.isHidden() && !data.isPersistent())) {
            return;
        }

        // The battery power series is matched by name, ignoring case, and goes to
        // drawBatteryDataline only when the battery status series exists.
        if (data.getName().equalsIgnoreCase(getResources().getString(R.string.battery_power))) {
            MetricSeries batteryCharging = ProfilingManager.getInstance().getStatisticsCache()
                    .getSensorLine(getContext().getResources().getInteger(R.integer.sensor_battery_status));

            if (batteryCharging != null) {
                drawBatteryDataline(canvas, data, batteryCharging, color);
                return;
            }
        }

        Paint pFit = getPaint();
        pFit.setStrokeWidth(lw);

        if (color == 0) {
            data.setOrder(getColorDesignator().nextColor());
        }

        pFit.setColor(color);

        long currentMin = MetricType.TIME.getCurrentMin();

        long deltaX = MetricType.TIME.getCurrentMax() - currentMin;

        long deltaY = getYAxisMax(data);

        data.lockRead();
        Path path = new Path();

        float currentX = 0;
        float beginY = -1;
        float beginX = -1;
        // The fill path begins at the start of the first drawn segment; prevPeakX and prevPeakY
        // keep that point so the area can be closed back to it.
        boolean firstPoint = true;
        float prevPeakX = -1;
        float prevPeakY = -1;

        for (Iterator<?> iterator = (Iterator<?>) data.getLock().iterator(); iterator.hasNext();) {
            TimedEvent dpoint = (TimedEvent) iterator.next();
            long timestamp = dpoint.getTimestamp();

            int value = dpoint.getDisplayValue();

            if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.ANALYZING) {
                // While analyzing, each point goes through the manager and the
                // visible time range may change
                ProfilingManager.getInstance().processDataPoint(dpoint, data.getType());
                currentMin = MetricType.TIME.getCurrentMin();
                deltaX = MetricType.TIME.getCurrentMax() - currentMin;
            }

            if (Math.abs(value) > Math.abs(data.getPeakValue())) {
                data.setPeak(value);
            }

            if (Math.abs(value) > Math.abs(deltaY)) {
                deltaY = value;
            }

            // Get our height and width
            currentX = getStartPoint().x + (timestamp - currentMin) * getGraphWidth() / deltaX;
            float currentY;
            if (deltaY != 0) {
                currentY = getEndPoint().y - value * getGraphHeight() / deltaY;
            } else {
                currentY = getStartPoint().y;
            }

            if (beginY >= 0 && currentY >= getStartPoint().y - 0.5f
                    && currentX >= getStartPoint().x - 0.5f && beginX < getEndPoint().x) {

                // Clip the previous point to the start of the graph
                if (beginX < getStartPoint().x) {
                    beginY += (currentY - beginY) * (getStartPoint().x - beginX)
                            / (currentX - beginX);
                    beginX = getStartPoint().x;
                    // Clip the current point to the end of the graph
                } else if (currentX > getEndPoint().x) {
                    // Cuts the segment at the right edge; after this beginX equals the edge, so no
                    // later point passes the beginX check.
                    currentY = (currentY - beginY) * (getEndPoint().x - beginX)
                            / (currentX - beginX) + beginY;
                    currentX = getEndPoint().x;
                }

                if (firstPoint) {
                    path.moveTo(beginX, beginY);
                    firstPoint = false;
                    prevPeakY = beginY;
                    prevPeakX = beginX;
                }

                canvas.drawLine(beginX, beginY, currentX, currentY, pFit);
                // Each drawn segment end also extends the fill path, so the outline follows the
                // drawn line.
                if (fillGraph) {
                    path.lineTo(currentX, currentY);
                }
            }

            beginY = currentY;
            beginX = currentX;
        }

        // Filling needs at least one drawn segment, which is what sets prevPeakX and prevPeakY
        // above zero.
        if (fillGraph && prevPeakX > 0 && prevPeakY > 0) {
            // startPoint.y plus the graph height is the bottom edge, so the path drops to the
            // bottom, runs back to the first x and returns to the first point.
            path.lineTo(currentX, getStartPoint().y + getGraphHeight());
            path.lineTo(prevPeakX, getStartPoint().y + getGraphHeight());
            path.lineTo(prevPeakX, prevPeakY);

            Paint fillPaint = new Paint();
            fillPaint.setColor(color);
            // Alpha 100 out of 255 keeps the gridlines and the line visible through the fill.
            fillPaint.setAlpha(100);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            canvas.drawPath(path, fillPaint);
        }

        data.unlockRead();

    }

    protected void drawDatalineForType(Canvas canvas, MetricSeries data, MetricType dataType) {
        if (data != null) {
            // Labels are in display units: the raw maximum divided by the type's scale.
            drawYAxisLabels(canvas, dataType, (double) getYAxisMax(data) / dataType.getScale());
        }
    }

    /**
     * Draws an axis title either horizontally inside the top-left of the plot or rotated along the
     * left side; alternate-position titles are skipped when getShowAlternatePosition is false.
     */
    protected void drawAxisLabel(Canvas canvas, String text, boolean alternatePosition,
            float fontSize) {
        if (text == null || alternatePosition && !getShowAlternatePosition()) {
            return;
        }

        Paint paint = getPaint();
        paint.setColor(getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.graph_text_stroke_width));

        // draw horizontally
        if (alternatePosition) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text,
                    getStartPoint().x
                            + getResources().getDimension(R.dimen.graph_xaxis_label_margin),
                    getStartPoint().y
                            + getResources().getDimension(R.dimen.graph_yaxis_label_margin),
                    paint);
        }
        // draw vertically
        else {
            // The translate and rotate are wrapped in save and restore so that drawing done after
            // this label is not rotated.
            canvas.save();

            // anchor text at middle left of plot view
            canvas.translate(0, getGraphHeight() / 2);
            // turn text by 270 degrees
            canvas.rotate(270);
            // draw centered text along the vertical middle of the plot view
            canvas.drawText(text, 0,
                    getResources().getDimension(R.dimen.graph_yaxis_label_margin), paint);

            // restore canvas state
            canvas.restore();
        }
    }

    protected int getYAxisLineCount(MetricType dataType) {
        // Gridline count equals the label count so every label sits on a line.
        return getYAxisValueCount(dataType);
    }

    /**
     * Sets colours and defaults and creates the popup manager, touch controller and tap detector;
     * all constructors call it before any drawing.
     */
    public void init() {
        datalinePopupManager = new DatalinePopupManager(this);
        touchManager = new GraphTouchController(getContext(), this);
        tapDetector = new GestureDetector(getContext(), new GraphViewGestureListener(this));
        backgroundColor = getResources().getColor(R.color.background);
        gridlineColor = getResources().getColor(R.color.graph_gridline);
        textColor = getResources().getColor(R.color.graph_text);
        fillGraph = false;
        defaultDataType = MetricType.NETWORK_BYTES;
        scrollOffset = 0;
        colorDesignator = TrepnUtils.createDefaultFactory();

    }

    /**
     * Offers every sensor series, then every application series if they are shown; drawDataSeries
     * decides which are actually drawn.
     */
    public void drawDatalines(Canvas canvas) {
        // Draw the current data for each slot
        for (MetricSeries data : (Collection<MetricSeries>) ProfilingManager.getInstance().getStatisticsCache().getSensorLineList()) {
            drawDataline(canvas, data);
        }

        if (getShowApplications()) {
            for (MetricSeries data : (Collection<MetricSeries>) ProfilingManager.getInstance().getStatisticsCache().getProfilingLineList()) {
                drawDataline(canvas, data);
            }
        }
    }

    protected void drawYAxisTicks(Canvas canvas, MetricType dataType) {
        if (dataType != null) {
            // A raw maximum of 2500 with scale 1000 gives tick labels up to 2.5.
            drawYAxisLabels(canvas, dataType, (double) getYAxisMax(dataType) / dataType.getScale());
        }
    }

    protected int getYAxisValueCount(MetricType type) {
        if (type == null) {
            return getResources().getInteger(R.integer.graph_num_yaxis_values);
        }

        // The type may replace the default label count, for example for types that show states.
        return type.resolveStateCount(getResources().getInteger(R.integer.graph_num_yaxis_values));
    }

    /**
     * getYAxisDataTypes first resets yAxisIndex to the current type, then the index advances and
     * wraps: with types [A, B, C] and C current, it goes to 3 and wraps to A.
     */
    protected void cycleYAxisType() {
        ArrayList<MetricType> dataTypes = getYAxisDataTypes();
        if (dataTypes.isEmpty()) {
            return;
        }
        yAxisIndex++;
        if (yAxisIndex >= dataTypes.size()) {
            yAxisIndex = 0;
        }
        yAxisType = dataTypes.get(yAxisIndex);
        // postInvalidate requests a redraw with the new axis and can be called from any thread.
        postInvalidate();
    }

    protected void drawYAxisTitle(Canvas canvas, MetricType dataType) {
        if (dataType != null) {
            MetricType title = dataType;
            if (title == MetricType.APPLICATION) {
                // Application series are titled as CPU load.
                title = MetricType.CPU_LOAD;
            }

            // Connectivity-state types use the horizontal alternate position; all others are drawn
            // rotated.
            drawAxisLabel(canvas, title.toString(), title.isConnectivityState(),
                    getResources().getDimension(R.dimen.graph_yaxis_text_size));
        }
    }

    /**
     * @return the backgroundColor
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return the colorDesignator
     */
    public ColorSource getColorDesignator() {
        return colorDesignator;
    }

    protected DatalinePopupManager getDatalinePopupManager() {
        // Recreated here after onScrollStart has dropped it.
        if (datalinePopupManager == null) {
            datalinePopupManager = new DatalinePopupManager(this);
        }

        return datalinePopupManager;
    }

    protected float getDatalineWidth() {
        // This class always reports the merged view, so the merged width is used unless
        // getGraphViewType is overridden.
        if (getGraphViewType() == GraphViewType.MERGED_VIEW) {
            return getResources().getDimension(R.dimen.graph_dataline_width_merged_view);
        }
        return getResources().getDimension(R.dimen.graph_dataline_width_split_view);
    }

    @Override
    public PointF getEndPoint() {
        // Built without the scroll offset; setSplitVisibility is what applies the offset.
        if (endPoint == null) {
            endPoint = new PointF(getWidth()
                    - getResources().getDimension(R.dimen.graph_right_margin), getHeight()
                    - getResources().getDimension(R.dimen.graph_top_margin)
                    - getResources().getDimension(R.dimen.graph_bottom_margin));
        }
        return endPoint;
    }

    /**
     * @return the fillGraph
     */
    public boolean getFillGraph() {
        return fillGraph;
    }

    public float getGraphHeight() {
        // Plot height in pixels; y grows downward, so the bottom edge has the larger value.
        return getEndPoint().y - getStartPoint().y;
    }

    public GraphViewType getGraphViewType() {
        return GraphViewType.MERGED_VIEW;
    }

    @Override
    public float getGraphWidth() {
        return getEndPoint().x - getStartPoint().x;
    }

    protected int getNumVerticalLines() {
        return getResources().getInteger(R.integer.graph_default_vertical_lines);
    }

    /**
     * Created on first use with fill-and-stroke style and anti-aliasing, which stay set for every
     * later draw.
     */
    protected Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);

        }

        return paint;
    }

    /**
     * Always true here, so alternate-position titles are drawn.
     */
    protected boolean getShowAlternatePosition() {
        return true;
    }

    /**
     * @return the showApplications
     */
    @Override
    public boolean getShowApplications() {
        return showApplications;
    }

    @Override
    public PointF getStartPoint() {
        if (startPoint == null) {
            startPoint = new PointF(getResources().getDimension(R.dimen.graph_left_margin),
                    getResources().getDimension(R.dimen.graph_top_margin));
        }
        return startPoint;
    }

    protected GestureDetector getTapDetector() {
        if (tapDetector == null) {
            tapDetector = new GestureDetector(getContext(), new GraphViewGestureListener(this));
        }
        return tapDetector;
    }

    /**
     * @return the textColor
     */
    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return getResources().getDimension(R.dimen.graph_text_size);
    }

    /**
     * Returns null when no drawn series exists; onDraw then uses default gridlines and skips the
     * title and tick labels. The second list build refreshes yAxisIndex, which is wrapped to 0 if
     * the list has shrunk.
     */
    public MetricType getYAxisType() {
        if (getYAxisDataTypes().isEmpty()) {
            return null;
        }

        ArrayList<MetricType> dataTypes = getYAxisDataTypes();
        if (yAxisIndex >= dataTypes.size()) {
            yAxisIndex = 0;
        }
        yAxisType = dataTypes.get(yAxisIndex);

        return yAxisType;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (datalinePopupManager != null) {
            datalinePopupManager.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Draws the graph on the canvas
     * 
     * @param canvas The canvas on which to draw the graph
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Each step reuses the shared paint; tick labels come after the series so the peaks raised
        // while drawing them are already in the axis maximum and the labels sit on top of the
        // lines.
        canvas.drawColor(getBackgroundColor());

        MetricType dataType = getYAxisType();

        drawGridlines(canvas, dataType);
        drawXAxisLabels(canvas);
        drawYAxisTitle(canvas, dataType);

        drawDatalines(canvas);

        drawYAxisTicks(canvas, dataType);

        // refresh the popup manager
        getDatalinePopupManager().refresh();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Nulling both corners makes the next access rebuild them from the new size.
        startPoint = null;
        endPoint = null;

        // Dismiss any existing tooltip
        if (datalinePopupManager != null) {
            datalinePopupManager.dismiss();
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both the drag controller and the tap detector, and is always
        // reported as consumed.
        touchManager.handleTouch(event);
        getTapDetector().onTouchEvent(event);
        return true;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only stores the colour that onDraw paints; the superclass method is not called.
        this.backgroundColor = backgroundColor;
    }

    /**
     * @param colorDesignator the colorDesignator to set
     */
    @Override
    public void setColorDesignator(ColorSource colorDesignator) {
        this.colorDesignator = colorDesignator;

        // A sorted copy assigns new colours in the series' natural order, and only to series whose
        // order is still 0.
        List<MetricSeries> data = new ArrayList<MetricSeries>(ProfilingManager.getInstance().getStatisticsCache()
                .getSensorLineList());
        Collections.sort(data);

        for (MetricSeries dataset : data) {
            if (dataset.getOrder() == 0) {
                dataset.setOrder(this.colorDesignator.nextColor());
            }
        }
    }

    public void setDataType(MetricType type) {
    }

    /**
     * @param fillGraph the fillGraph to set
     */
    public void setFillGraph(boolean fillGraph) {
        this.fillGraph = fillGraph;
    }

    /**
     * @param showApps the showApplications to set
     */
    public void setShowApplications(boolean showApps) {
        showApplications = showApps;
    }

    /**
     * @param textColor the textColor to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void setTitleBarOffset(int titleBarOffset) {
        this.titleBarOffset = titleBarOffset;
    }
}
