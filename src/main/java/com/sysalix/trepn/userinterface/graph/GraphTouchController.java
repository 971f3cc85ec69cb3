/*
 * Connects a host graph to a two-finger gesture detector whose listener changes the graph's time
 * range. The listener gets this controller so it can reach the graph and the Context for
 * resources.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.view.MotionEvent;

import com.sysalix.trepn.utilities.userinterface.TwoFingerGestureDetector;

public class GraphTouchController {

    final GraphHost graphView;
    private final Context context;

    private GraphGestureListener gestureListener;
    private TwoFingerGestureDetector gestureDetector;

    /**
     * The listener is created before the detector because the detector is built around it.
     */
    public GraphTouchController(Context context, GraphHost graphView) {
        this.context = context;
        this.graphView = graphView;
        gestureListener = new GraphGestureListener(this);
        gestureDetector = new TwoFingerGestureDetector(context, gestureListener);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Hands every touch event to the detector, and its result tells the caller whether the event
     * was used.
     */
    public boolean handleTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public GraphGestureListener getGestureListener() {
        return gestureListener;
    }

}
