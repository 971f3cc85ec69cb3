/*
 * Draws one series, chosen by sensorId, into one row of the split layout, with margins, text size,
 * grid line counts and y-axis scale tuned for a small panel. Each draw looks the series up in the
 * statistics cache, among the profiling lines when applications are shown and the sensor lines
 * otherwise, and takes its data type from the series if none was set. The height comes from
 * viewHeight, which the parent layout sets before measuring, and touches go to the tap detector.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;

/*
 * This class graphs the data of a single sensor in one panel of the split graph layout.
 * 
 */
public class SplitGraphView extends GraphView {
    
    /**
     * Stays -1 until the parent layout sets it from the series id right after inflation.
     */
    private int sensorId = -1;
    /**
     * Set by the parent before measuring; while it is 0 the view measures 0 high unless its layout
     * height is MATCH_PARENT.
     */
    int viewHeight;

    public SplitGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        
    }

    public SplitGraphView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    public SplitGraphView(Context context) {
        super(context);
        init();
    }

    /**
     * Resolved from the series on the first draw if still UNKNOWN, and then kept until setDataType
     * replaces it.
     */
    private MetricType dataType = MetricType.UNKNOWN;
    
    
    @Override
    public long getYAxisMax(MetricType dataType) {
        long result = 1;
        if (dataType != null) {
            // Integer division of the scale by the floor resource, raised to 1 if it is 0 and then
            // to the default max if that is larger; for example scale 1000 and floor 10 give 100,
            // and a default max of 250 makes it 250.
            result = dataType.getScale() / getResources().getInteger(R.integer.graph_yaxis_max_floor);
            if (result == 0) {
                result = 1;
            }
            if (dataType.getDefaultMax() >= result) {
                result = dataType.getDefaultMax();
            }
        }
        return result;
    }

    @Override
    public long getYAxisMax(MetricSeries series) {
        long max = 1;
        if (series != null) {
            // Uses this view's dataType field, not the series' own type, for the lower bound, and
            // then raises it to the series' peak value when the peak is at least that bound.
            max = dataType.getScale() / getResources().getInteger(R.integer.graph_yaxis_max_floor);
            if (max == 0) {
                max = 1;
            }
            if (series.getPeakValue() >= max) {
                max = series.getPeakValue();
            }
        }
        return max;
    }

    

    @Override
    protected int getYAxisLineCount(MetricType dataType) {
        return dataType.resolveStateCount(getResources().getInteger(R.integer.split_graph_default_horizontal_lines));
    }

    

    @Override
    protected int getYAxisValueCount(MetricType dataType) {
        return dataType.resolveStateCount(getResources().getInteger(R.integer.split_graph_num_yaxis_values));
    }

    

    @Override
    public GraphViewType getGraphViewType() {
        return GraphViewType.SPLIT_VIEW;
    }

    @Override
    protected int getNumVerticalLines() {
        return getResources().getInteger(R.integer.split_graph_default_vertical_lines);
    }

    public LinearLayout parentLayout;
    
    
    public View getParentView() {
        // The parent layout adds this view, the row wrapper when there is one, so the title and
        // graph stay together.
        return parentLayout != null ? parentLayout : this;
    }
    
    public int getSensorId() {
        return sensorId;
    }

    @Override
    protected boolean getShowAlternatePosition() {
      return false;
    }

    @Override
    public PointF getStartPoint() {
        if (startPoint == null) {
            // Uses the split-specific left margin, cached on the first call like the parent
            // layout's start point.
            float originX = getResources().getDimension(R.dimen.split_graph_left_margin);
            float originY = getResources().getDimension(R.dimen.graph_top_margin);
            startPoint = new PointF(originX, originY);
        }
        return startPoint;
    }

    @Override
    public float getTextSize() {
        return getResources().getDimension((R.dimen.split_graph_text_size));
    }
    
    

    /**
     * Left empty, so the y-axis type of a split panel does not cycle.
     */
    @Override
    protected void cycleYAxisType() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background and x-axis labels are drawn first, so a panel whose series is not in the
        // cache still shows them before the early return.
        canvas.drawColor(getBackgroundColor());
        drawXAxisLabels(canvas);
        
        MetricSeries series;
        if(getShowApplications()) {
            series = ProfilingManager.getInstance().getStatisticsCache().getProfilingLine(getSensorId());
        } else {
            series = ProfilingManager.getInstance().getStatisticsCache().getSensorLine(getSensorId());
        }
        if (series == null) {
            return;
        }
        if (dataType == MetricType.UNKNOWN) {
            dataType = series.getType();
        }
        
        drawGridlines(canvas, dataType);
        drawYAxisTitle(canvas, dataType);
        
        
        // An order of 0 counts as not assigned: the next value from the colour source is stored on
        // the series and reused on later draws.
        if(series.getOrder() == 0) {
            series.setOrder(getColorDesignator().nextColor());
        }
        drawDataSeries(canvas, series, series.getOrder(), getDatalineWidth(), true, getFillGraph());
        
        drawDatalineForType(canvas, series, dataType);
        getDatalinePopupManager().refresh();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken from the parent's spec, while height is viewHeight unless the layout
        // params ask for MATCH_PARENT, in which case the spec's size is used.
        int height = viewHeight;
        if(getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT || getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(width | MeasureSpec.EXACTLY,
                    height | MeasureSpec.EXACTLY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this view receiving the rest of each gesture, and every event goes
        // only to the tap detector.
        getTapDetector().onTouchEvent(event);
        
        return true;
    }

    @Override
    public void setDataType(MetricType t) {
        // Overrides the type found on draw, since onDraw fills it in only while it is UNKNOWN.
        dataType = t;
    }

    public void setParentView(LinearLayout layout) {
        parentLayout = layout;
    }

    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public void setViewHeight(int h) {
        this.viewHeight = h;
    }
}
