/*
 * A CPU-shaped thermal view. It draws its own content in a fixed order: gradient border, border,
 * label, pins, then value. The border rectangle comes from four fraction resources and is built
 * once, then reused.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.sysalix.trepn.R;

public class ThermalCpuView extends ThermalView {

    private RectF cpuBorder;

    public ThermalCpuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThermalCpuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThermalCpuView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each step draws over the previous one, so the value text ends up on top of the pins and
        // border.
        drawGradientBorder(canvas);

        drawBorder(canvas);
        drawLabel(canvas);
        drawPins(canvas);
        drawValue(canvas);
    }

    @Override
    protected RectF getBorder() {
        // Built on first request and cached, so the resources are read only once for each view.
        if (cpuBorder == null) {
            cpuBorder = new RectF(
                    getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_left, 1, 1),
                    getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_top, 1, 1),
                    getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_right, 1, 1),
                    getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_bottom, 1, 1));
        }
        return cpuBorder;
    }
}
