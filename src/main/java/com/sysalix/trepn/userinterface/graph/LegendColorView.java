/*
 * Draws an anti-aliased ring, a stroked oval inset by its own stroke width, as a legend colour
 * swatch whose colour is set through setBackgroundColor.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sysalix.trepn.R;

public class LegendColorView extends View {
    private Paint paint;
    private float strokeWidth;
    private RectF bounds;
    
    public LegendColorView(Context context) {
        super(context);
        initPaint();
    }
    
    public LegendColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        
    }
    
    public LegendColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
    
    private void initPaint() {
        strokeWidth = (float) getResources().getDimensionPixelSize(R.dimen.legend_color_stroke_width);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawOval(bounds, paint);
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Insetting by the stroke width keeps the whole stroke inside the view, for example a 40
        // by 40 view with a 3 pixel stroke gets the oval 3,3 to 37,37.
        bounds = new RectF(strokeWidth, strokeWidth, this.getWidth() - strokeWidth, this.getHeight() - strokeWidth);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Sets the ring's stroke colour rather than the view background, since super is not called,
     * and posts a redraw so it can be called off the UI thread.
     */
    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }
}
