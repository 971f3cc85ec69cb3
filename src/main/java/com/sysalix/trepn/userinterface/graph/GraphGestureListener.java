/*
 * Turns two-finger and single-finger gestures on the graph into changes of the shared TIME range
 * held by MetricType. A pinch pauses profiling updates at its start, rescales the range as the
 * fingers move while pinning the timestamps under them, and at its end fetches the final range and
 * resumes updates. Flings page the window by one full width, and scrolls shift it by a
 * pixel-proportional time amount clamped to the default bounds. Every change goes through
 * ProfilingManager, and the graph is redrawn with postInvalidate.
 */
package com.sysalix.trepn.userinterface.graph;

import android.view.MotionEvent;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.utilities.userinterface.ScaleListener;

public class GraphGestureListener extends ScaleListener {

    final GraphTouchController controller;

    public GraphGestureListener(GraphTouchController controller) {
        super();
        this.controller = controller;
    }

    /**
     * Maps a screen x linearly onto the current time window; e.g. min 1000, range 10000, graph x
     * from 50 to 550 and x 300 give 1000 + 10000 * 250 / 500 = 6000.
     */
    private long convertXToTime(float x) {
        long time = MetricType.TIME.getCurrentMin();
        time +=
                ((MetricType.TIME.getCurrentRange()) * (x - controller.graphView.getStartPoint().x)) /
                (controller.graphView.getEndPoint().x - controller.graphView.getStartPoint().x);
        return time;
    }

    /**
     * Fetches the range the pinch settled on and resumes the updates that onGestureStart paused.
     */
    @Override
    public void onGestureEnd() {
        long minTime = MetricType.TIME.getCurrentMin();
        long maxTime = MetricType.TIME.getCurrentMax();
        ProfilingManager.getInstance().fetchRangeAuto(minTime, maxTime);
        ProfilingManager.getInstance().resumeUpdates();
        controller.graphView.postInvalidate();
    }

    @Override
    public void onGestureStart(float newStartPoint, float newEndPoint) {
        ProfilingManager.getInstance().pauseUpdates();
    }

    /**
     * The new points are where the fingers began and the modified points where they are now; the
     * range is rebuilt so the times first under the fingers stay under them.
     */
    @Override
    public void onGestureChange(float modifiedStartPoint, float modifiedEndPoint,
                                float newStartPoint, float newEndPoint) {
        // Fingers closer than 100 px are ignored, which keeps the pixel span used as the
        // timePerPixel divisor from getting small.
        if (Math.abs(modifiedEndPoint - modifiedStartPoint) < 100f) {
            return;
        }
        long newStartTime = convertXToTime(newStartPoint);
        long newEndTime = convertXToTime(newEndPoint);
        // Example: fingers starting at 200 and 400 (times 4000 and 8000) and spread to 100 and 500
        // give 4000 / 400 = 10 ms per pixel, so the range becomes 4000 - 10 * 50 = 3500 to 8000 +
        // 10 * 50 = 8500.
        float timePerPixel = (float) (newEndTime - newStartTime) /
                (modifiedEndPoint - modifiedStartPoint);

        long startRange;
        long endRange;
        // An edge whose finger has not moved keeps its current bound, so only the moving side
        // changes.
        if (Math.abs(modifiedStartPoint - newStartPoint) > 0.001f) {
            startRange = (long) (newStartTime - (timePerPixel * (modifiedStartPoint -
                                                                 controller.graphView.getStartPoint().x)));
        }
        else {
            startRange = MetricType.TIME.getCurrentMin();
        }
        if (Math.abs(modifiedEndPoint - newEndPoint) > 0.001f) {
            endRange = (long) (newEndTime + (timePerPixel * (controller.graphView.getEndPoint().x -
                                                             modifiedEndPoint)));
        }
        else {
            endRange = MetricType.TIME.getCurrentMax();
        }

        /*
         * Only apply the new range if the window is not too small.
         */
        if ((endRange - startRange) >
            controller.getContext().getResources().getInteger(R.integer.graph_min_window_size)) {
            ProfilingManager.getInstance().updateTimeRange(startRange, endRange);
        }
        controller.graphView.postInvalidate();
    }

    /**
     * Moves the window one full range width; a fling at either end still returns true, so the
     * gesture is consumed even when nothing changes.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        /*
         * Only fast horizontal flings count. A fling to the left shows the
         * next page.
         */
        if (Math.abs(velocityX) < 2500) {
            return false;
        }

        if (velocityX < 0) {
            /*
             * Flings cannot go past the latest timestamp.
             */
            if (MetricType.TIME.getCurrentMax() < MetricType.TIME.getTimestamp()) {
                // Example: max 20000, range 10000 and latest timestamp 25000 give an end of 25000
                // and a start of 15000, so the width stays at one range.
                long newEndTime =
                        Math.min(MetricType.TIME.getTimestamp(),
                                 MetricType.TIME.getCurrentMax()
                                 + MetricType.TIME.getCurrentRange()
                        );
                long newStartTime = newEndTime - MetricType.TIME.getCurrentRange();
                ProfilingManager.getInstance().fetchRangeAuto(newStartTime, newEndTime);
            }
        }
        else {
            // A fling the other way pages back toward time 0, with the start clamped at 0 and the
            // end set one range width later.
            if (MetricType.TIME.getCurrentMin() > 0) {
                long newStartTime =
                        Math.max(MetricType.TIME.getCurrentMin()
                                 - MetricType.TIME.getCurrentRange(), 0);
                long newEndTime = newStartTime + MetricType.TIME.getCurrentRange();
                ProfilingManager.getInstance().fetchRangeAuto(newStartTime, newEndTime);
            }
        }
        return true;
    }

    /**
     * Android reports distanceX as the previous x minus the current x, so dragging the finger left
     * gives a positive delta and moves the window to later times.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        /*
         * Ignore scrolls whose horizontal distance exceeds the jitter threshold.
         */
        if (Math.abs(distanceX) >
            controller.getContext().getResources().getInteger(R.integer.graph_scroll_jitter_threshold)) {
            return false;
        }

        /*
         * Scrolling will shift the windows by X ms. Use it to determine if
         * the scroll is too far over (clipping beginning) or too far under
         * (clipping end).
         */
        float timeDelta = (MetricType.TIME.getCurrentRange()) * distanceX / controller.graphView.getGraphWidth();
        // Clamping changes the shift, not the width, so the window keeps its size and stops at the
        // default bounds; only one side is checked per call.
        if (MetricType.TIME.getCurrentMin() + timeDelta < MetricType.TIME.getDefaultMin()) {
            timeDelta = MetricType.TIME.getDefaultMin() - MetricType.TIME.getCurrentMin();
        }
        else if (MetricType.TIME.getCurrentMax() + timeDelta > MetricType.TIME.getDefaultMax()) {
            timeDelta = MetricType.TIME.getDefaultMax() - MetricType.TIME.getCurrentMax();
        }

        long newMinTime = (long) (MetricType.TIME.getCurrentMin() + timeDelta);
        long newMaxTime = (long) (MetricType.TIME.getCurrentMax() + timeDelta);

        ProfilingManager.getInstance().fetchRangeAuto(newMinTime, newMaxTime);
        return true;
    }

}
