/*
 * Contract for a graph container: it exposes the drawing area's corner points, width and
 * application flag, and accepts colour, per-series visibility, title-offset and scroll-start
 * calls.
 */
package com.sysalix.trepn.userinterface.graph;

import android.graphics.PointF;

import com.sysalix.trepn.utilities.color.ColorSource;

public interface GraphHost {
    
    public PointF getStartPoint();
    
    public PointF getEndPoint();
    
    public boolean getShowApplications();
    
    public float getGraphWidth();

    void setColorDesignator(ColorSource colorDesignator);

    void postInvalidate();

    void setTitleBarOffset(int i);

    void setSplitVisibility(int sensorId, boolean selected);

    void onScrollStart();



}
