/*
 * Shows the same thermal gradient, border, label and value as ThermalOverlay, but draws them from
 * dispatchDraw and leaves onDraw empty, so no pins and no background are drawn. It supplies its
 * own border rectangle from separate resources. Because getBorder is overridden, every inherited
 * draw method places its output inside that rectangle. It reports no data points, enables none,
 * and lets touch events pass through unconsumed.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sysalix.trepn.R;

public class ThermalView extends ThermalOverlay
{
	private static final String logTag = ThermalView.class.getSimpleName();

	/**
	 * This field is separate from the parent's private border and caches this view's own
	 * rectangle.
	 */
	private RectF border;

	public ThermalView(Context context)
	{
		super(context);
	}

	public ThermalView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ThermalView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Do nothing... we will draw our own stuff...
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Same order as the parent's onDraw: gradient first, then the border line over it, then
		// both texts.
		drawGradientBorder(canvas);

		drawBorder(canvas);
		
		drawLabel(canvas);

		drawValue(canvas);
	}

	@Override
	protected RectF getBorder()
	{
		if (this.border == null)
		{
			Resources res = getContext().getResources();
			
			float minX = res.getFraction(R.dimen.overlay_thermal_border_left, 1, 1);
			float maxY = res.getFraction(R.dimen.overlay_thermal_border_top, 1, 1);
			float maxX = res.getFraction(R.dimen.overlay_thermal_border_right, 1, 1);
			float minY = res.getFraction(R.dimen.overlay_thermal_border_bottom, 1, 1);
			
			this.border = new RectF(minX, maxY, maxX, minY);
		}
		
		return this.border;
	}

	@Override
	public int[] getDataPoints()
	{
		// An empty array: this view binds no sensors through preferences.
		return new int[0];
	}

	@Override
	public boolean isDataPointEnabled(int dataPointId)
	{
		return false;
	}

	/**
	 * These getters read the same dimension resources as ThermalOverlay.
	 */
	@Override
	protected float getOverlayHeightLarge()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_height_large);
	}

	@Override
	protected float getOverlayHeightNormal()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_height_normal);
	}

	@Override
	protected float getOverlayHeightSmall()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_height_small);
	}

	@Override
	protected float getOverlayHeightUndefined()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_height_undefined);
	}

	@Override
	protected float getOverlayHeightXLarge()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_height_xlarge);
	}

	@Override
	protected float getOverlayHeightXXLarge()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_height_xxlarge);
	}

	@Override
	protected float getOverlayWidthLarge()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_width_large);
	}

	@Override
	protected float getOverlayWidthNormal()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_width_normal);
	}

	@Override
	protected float getOverlayWidthSmall()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_width_small);
	}

	@Override
	protected float getOverlayWidthUndefined()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_width_undefined);
	}

	@Override
	protected float getOverlayWidthXLarge()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_width_xlarge);
	}

	@Override
	protected float getOverlayWidthXXLarge()
	{
		return getResources().getDimension(
				R.dimen.overlay_thermal_width_xxlarge);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		// Returning false leaves touches to the views beneath.
		return false;
	}
}
