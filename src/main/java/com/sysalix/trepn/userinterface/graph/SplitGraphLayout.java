/*
 * Builds a scrolling column with one SplitGraphView per non-persistent series in the statistics
 * cache, created in init and attached to the split_graph_container layout in onFinishInflate.
 * Colour, fill, data type and title-offset setters pass each value on to every child view. While
 * attached it listens on the UI event bus, and a REFRESH redraws just the rows inside the scrolled
 * window and, when applications are shown, posts a SplitGraphPopulator. Touches are classified in
 * onInterceptTouchEvent as vertical scrolls for the ScrollView or horizontal and multi-touch
 * gestures for GraphTouchController.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.preferences.overlays.DataPointComparator;
import com.sysalix.trepn.utilities.color.ColorSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Lists a split graph view for each non-persistent series in the statistics cache.
 */
public class SplitGraphLayout extends ScrollView implements UiEventListener, GraphHost {
    
    // List of all graph views, whether or not they are visible
    public final ArrayList<SplitGraphView> graphViews = new ArrayList<SplitGraphView>();
    public final SparseArray<SplitGraphView> graphViewsById = new SparseArray<SplitGraphView>();
    
    /**
     * Computed on the first get and cached; nothing in this class resets them, so they keep the
     * size seen at that first call.
     */
    private PointF startPoint;
    private PointF endPoint;

    /**
     * Created in onAttachedToWindow; while it is null scheduleRedraw posts nothing.
     */
    private Handler handler;

    @Override
    public float getGraphWidth() {
        // For example, start x 60 and end x 980 give a graph width of 920 pixels.
        return getEndPoint().x - getStartPoint().x;
    }

    public float getGraphHeight() {
        return getEndPoint().y - getStartPoint().y;
    }

    /**
     * Loaded from resources in init and replaced by the setters, which also push the new value to
     * each child.
     */
    int backgroundColor;
    int textColor;
    boolean fillGraph;

    boolean showApplications = false;
    ColorSource colorDesignator;
    private GraphTouchController touchHandler;
    
    public SplitGraphLayout(Context context) {
        super(context);
        init();
    }

    public SplitGraphLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stays UNKNOWN until setDataType, which hands the same type to every child view.
     */
    MetricType dataType = MetricType.UNKNOWN;
    /**
     * Row height used to map scroll offsets to rows; it is 0 until the first onMeasure, and
     * invalidateVisibleViews skips its loop in that case to avoid dividing by zero.
     */
    int fullHeight;

    public void setDataType(MetricType t) {
        dataType = t;
        for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setDataType(t);
        }
    }

    /**
     * Kept in step with the scroll offset by onScrollChanged.
     */
    int scrollY = 0;

    /**
     * Posts a populator only when applications are shown and the view is attached, since the
     * handler exists only after attachment.
     */
    private void scheduleRedraw() {
        if (showApplications && handler != null) {
            handler.post(new SplitGraphPopulator(this));
        }
    }
    
    private void invalidateVisibleViews() {
        scheduleRedraw();

        if(fullHeight > 0) {
            // For example, scrollY 450, fullHeight 200 and height 500 give firstVisible 2 and
            // numVisible 950/200+1 = 5, so rows 2 to 4 are redrawn.
            int firstVisible = scrollY / fullHeight;
            int numVisible = ((scrollY + this.getHeight()) / fullHeight) + 1;
            for (int index = firstVisible; index < numVisible; index++) {
                // The end index can pass the last row when the window reaches below the list, so
                // each index is checked against the list size.
                if (index < graphViews.size()) {
                    SplitGraphView view = graphViews.get(index);
                    view.postInvalidate();
                }
            }
        }
    }
    
    /**
     * Inflates one row layout, sets its title to the series name and lets the graph view keep its
     * LinearLayout wrapper, so onFinishInflate can add the whole row rather than the bare graph.
     */
    public SplitGraphView createGraphView(String name) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.split_graph_view, null);
        TextView title = (TextView) layout.findViewById(R.id.graph_title);
        title.setText(name);
        SplitGraphView graphView = (SplitGraphView) layout.findViewById(R.id.split_graph_view);
        graphView.setParentView(layout);
        return graphView;
    }

    @Override
    public void onScrollStart() {
        // Forwards scroll start to every row, visible or not.
        for (SplitGraphView g : graphViews) {
            g.onScrollStart();
        }
    }

    @Override
    public void setSplitVisibility(int id, boolean selected) {
    }

    /**
     * A null event is ignored and only REFRESH is acted on.
     */
    public void handleEvent(UiEvent e) {
        if (e == null) {
            return;
        }

        switch (e.getState()) {
        case REFRESH:
            invalidateVisibleViews();
            break;
        default:
            break;
        }
    
    }

    @Override
    public void onNotify(Object e) {
        // The bus object is cast straight to UiEvent, so any other type throws ClassCastException
        // here.
        handleEvent((UiEvent) e);
        
    }
    
    /**
     * Called from both constructors, so graphViews is full before onFinishInflate adds the rows;
     * the colours come from resources.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ArrayList<String> sensors = AppPreferences.getInstance().getSensorList(getContext());
        
        this.backgroundColor = getResources().getColor(R.color.background);
        this.textColor = getResources().getColor(R.color.graph_text);
        
        Collections.sort(sensors, new DataPointComparator());
        
        List<MetricSeries> graphs = new ArrayList<MetricSeries>(ProfilingManager.getInstance().getStatisticsCache().getSensorLineList());
        // Rows follow the natural order of MetricSeries, and that order is also the row index used
        // when mapping the scroll offset to visible views.
        Collections.sort(graphs);
        for(MetricSeries series : graphs) {
            if(!series.isPersistent()) {
            SplitGraphView graphView = createGraphView(series.getName());
            graphView.setSensorId(series.getSeriesId());
            graphViews.add(graphView);
            }
        }
        
        // The controller is given this layout, which gets the horizontal and multi-touch gestures
        // from onInterceptTouchEvent.
        touchHandler = new GraphTouchController(this.getContext(), this);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public PointF getEndPoint() {
        // End x is the width minus the right margin and end y the height minus the top and bottom
        // margins; the first call caches them, so it should come after layout has set a size.
        if (endPoint == null) {
            float lastX = getWidth() - getResources().getDimension(R.dimen.graph_right_margin);
            float lastY = getHeight() - getResources().getDimension(R.dimen.graph_top_margin)
                    - getResources().getDimension(R.dimen.graph_bottom_margin);
            endPoint = new PointF(lastX, lastY);
        }
        return endPoint;
    }

    public boolean getFillGraph() {
        return this.fillGraph;
    }

    @Override
    public boolean getShowApplications() {
        return showApplications;
    }

    @Override
    public PointF getStartPoint() {
        // The origin is the left and top margins, cached on the first call.
        if (startPoint == null) {
            float originX = getResources().getDimension(R.dimen.graph_left_margin);
            float originY = getResources().getDimension(R.dimen.graph_top_margin);
            startPoint = new PointF(originX, originY);
        }
        return startPoint;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers for UI events and creates the handler on the attaching thread, so posted
        // populators run on that thread's looper.
        super.onAttachedToWindow();
        UiEventBus.getCallbacks().register(this);
        handler = new Handler();
        
        
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching so no more events arrive, and removes all child views.
        UiEventBus.getCallbacks().unregister(this);
        this.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        // The XML children, including the container, exist by now, and each row's wrapper is
        // appended in graphViews order.
        LinearLayout main = (LinearLayout) this.findViewById(R.id.split_graph_container);
        for(SplitGraphView view : graphViews) {
            main.addView(view.getParentView());
        }
        super.onFinishInflate();
    }
    
    private float lastX, lastY;
    private GraphTouchMode touchState = GraphTouchMode.NONE;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        
        // Masking removes the pointer index bits, so secondary pointer actions compare by their
        // base action code.
        int action = event.getAction() & MotionEvent.ACTION_MASK ;
        if(action == MotionEvent.ACTION_DOWN) {
            lastX = event.getX(0);
            lastY = event.getY(0);
            
            // The down event is also fed to the ScrollView so it can track a scroll that starts
            // later.
            super.onTouchEvent(event);
        } else if(action == MotionEvent.ACTION_MOVE) {
            // A gesture is classified once: the first move beyond the jitter threshold on either
            // axis picks the larger axis, for example a 30 pixel horizontal and 10 pixel vertical
            // move over a threshold of 20 gives HORIZONTAL.
            if(touchState == GraphTouchMode.NONE) {
                float deltaX = Math.abs(lastX - event.getX(0));
                float deltaY = Math.abs(lastY - event.getY(0));
                
                if(Math.abs(deltaX) > getContext().getResources().getInteger(R.integer.split_graph_scroll_jitter_threshold)
                    || Math.abs(deltaY) > getContext().getResources().getInteger(R.integer.split_graph_scroll_jitter_threshold)) {
                    if(deltaX > deltaY) {
                        touchState = GraphTouchMode.HORIZONTAL;
                    } else {
                        touchState = GraphTouchMode.VERTICAL;
                    }
                }
            }
        } else if(action == MotionEvent.ACTION_UP && event.getPointerCount() == 1)  {
            // On the last pointer's lift a vertical gesture ends in the ScrollView and any other,
            // such as a tap, goes to the touch controller; the state then returns to NONE.
            if(touchState == GraphTouchMode.VERTICAL) {
                super.onTouchEvent(event);
            } else {
                touchHandler.handleTouch(event);
            }
            touchState = GraphTouchMode.NONE;
        }
        
        // A second pointer switches the gesture to multi-touch, and this check runs after the lift
        // reset, so it holds until a single-pointer up.
        if(event.getPointerCount() > 1) {
            touchState = GraphTouchMode.MULTITOUCH;
        }
        
        // Events in a classified gesture go to just one handler; after the lift reset the state is
        // NONE, so the up event is not dispatched twice.
        if(touchState == GraphTouchMode.HORIZONTAL || touchState == GraphTouchMode.MULTITOUCH) {
            touchHandler.handleTouch(event);
        } 
        
        
        
        if(touchState == GraphTouchMode.VERTICAL) {
            super.onTouchEvent(event);
        }
        // Always returns false, so events still reach the child SplitGraphViews and their tap
        // detectors.
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row gets split_graph_height before it is measured, while fullHeight holds the row
        // height used for the visibility math.
        fullHeight = getResources().getDimensionPixelSize(R.dimen.full_split_graph_height);
            for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setViewHeight(getResources().getDimensionPixelSize(R.dimen.split_graph_height));
            splitGraphView.measure(widthMeasureSpec, heightMeasureSpec);
            }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new vertical scroll offset at the top of the view.
        scrollY = t;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the ScrollView's own background stays as it is and only the
        // stored value and the rows change.
        this.backgroundColor = color;
        for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setBackgroundColor(this.backgroundColor);
        }
    }

    @Override
    public void setColorDesignator(ColorSource colorDesignator) {
        this.colorDesignator = colorDesignator;
        for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setColorDesignator(this.colorDesignator);
        }
    }

    public void setFillGraph(boolean fill) {
        this.fillGraph = fill;
        for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setFillGraph(this.fillGraph);
        }
    }

    public void setShowApplications(boolean show) {
        // Only stores the flag; it gates scheduleRedraw and is read through getShowApplications.
        this.showApplications = show;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setTextColor(this.textColor);
        }
    }

    @Override
    public void setTitleBarOffset(int oldTitleBarBottom) {
        // Passes the same title bar offset to every row.
        for (SplitGraphView splitGraphView : graphViews) {
            splitGraphView.setTitleBarOffset(oldTitleBarBottom);
        }
    }
}
