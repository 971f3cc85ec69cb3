/*
 * Draws a needle gauge for one sensor metric. bindDataPoint stores the latest scaled reading,
 * widens the min/max range and calls postInvalidate, which leads to onDraw. onDraw translates to
 * the gauge centre, draws the background wedge, rotates, then draws tick marks, title, sensor
 * label, tick labels, needle and hub circle in fractional coordinates through base-class helpers.
 * The fields maxValue, minValue, currentIndex and sensorName are shared between binding and
 * drawing, and preview mode overwrites the first three. The metric shown is chosen in per-overlay
 * shared preferences keyed by the overlay id.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.text.DecimalFormat;

public class VoltmeterOverlay extends OverlayBaseView {

	// Private Constants
	private static final String LOG_TAG 						= VoltmeterOverlay.class.getSimpleName();
	
	// Private Variables	
	private long maxValue;
	/**
	 * maxValue and minValue are the gauge range in scaled units. Both start at 0, and for
	 * non-discrete metrics they only ever widen in bindDataPoint, so the range spans every reading
	 * since the view was created.
	 */
	private long minValue;
	/**
	 * Latest reading divided by its metric scale; drawNeedle places the needle from it.
	 */
	private int currentIndex;
	private String sensorName;
	
	// Constructors
	public VoltmeterOverlay(int overlayId, Context context)	{
		super(overlayId, context);
	}

	public VoltmeterOverlay( int overlayId, Context context, AttributeSet attrs ) {
		super(overlayId, context, attrs);
	}
	
	public VoltmeterOverlay(int overlayId, Context context, AttributeSet attrs, int defStyle) {
		super(overlayId, context, attrs, defStyle);
	}
	
	public VoltmeterOverlay(Context context)	{
		super(context);
	}

	public VoltmeterOverlay( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	public VoltmeterOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//*********************************************************************************
	
	//Private Functions	
	private String formatValue(float value) {
		// Picks a pattern by magnitude. Values above 10000, and nonzero values below 0.001 (every
		// negative value among them), print in scientific form: 30000 as 3E4, 0.0005 as 5E-4. From
		// 10 up to 100 one decimal is kept (12.34 as 12.3), and from 1 up to 10 two are kept
		// (3.14159 as 3.14). Everything else, including 100 to 10000, values below 1 and zero,
		// rounds to a whole number, e.g. 250.7 as 251.
		DecimalFormat formatter;
		if((value > 10000) || (value < 0.001 && value != 0)) {
			formatter = new DecimalFormat("0E0");
		} else if(value >= 1000) {
			formatter = new DecimalFormat("###");	
		} else if(value >= 100) {
			formatter = new DecimalFormat("###");
		} else if(value >= 10) {
			formatter = new DecimalFormat("##.#");
		} else if(value >= 1) {			
			formatter = new DecimalFormat("#.##");
		} else {
			formatter = new DecimalFormat("###");
		}
	
		return formatter.format(value);
	}
		
	/**
	 * Draws one value label per big tick, at the tick radius minus a margin. Labels start at
	 * minValue and rise evenly. The angle starts at half the sweep plus pi, a quarter turn past
	 * where drawTickMarks starts, and falls by the big-tick spacing, on a canvas rotated by the
	 * text rotation resource.
	 */
	private void drawTickLabels(Canvas canvas){
		float voltmeterAngle = getResources().getFraction(R.dimen.overlay_voltmeter_angle, 1, 1) * (float) Math.PI;
		float voltmeterRadius = getResources().getFraction(R.dimen.overlay_voltmeter_radius, 1, 1);
		int numBigTicks = getResources().getInteger(R.integer.overlay_voltmeter_num_big_tick_marks);
		if(numBigTicks <= 0){
			numBigTicks = 1;
		}
		float bigTickAngleDiff = voltmeterAngle / (numBigTicks - 1);
		Paint tickLabelPaint = new Paint();
		tickLabelPaint.setColor(getResources().getColor(R.color.overlay_voltmeter_label));
		tickLabelPaint.setTextSize(getResources().getFraction(R.dimen.overlay_voltmeter_tick_label_text_size, 1, 1));
		tickLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tickLabelPaint.setAntiAlias(true);
		
		float tickMargin = getResources().getFraction(R.dimen.overlay_voltmeter_tick_label_margin, 1, 1);
		float tickAdjustment = getResources().getFraction(R.dimen.overlay_voltmeter_tick_label_adjustment, 1, 1);
		
		float radius = voltmeterRadius - tickMargin;
		
		//Draw numbers 0 to max tick	
		
		float range = maxValue - minValue;
		// Each label adds (maxValue - minValue) / (numBigTicks - 1), starting from minValue, e.g.
		// min 0, max 100 and 5 ticks give 0, 25, 50, 75, 100.
		float rangeDiff = range / (numBigTicks-1);
		float value = minValue;
		
		// Nothing is drawn while the range is not positive, such as before any reading when both
		// bounds are still 0. The check comes before canvas.save, so no unmatched save is left
		// behind.
		if(range <= 0) {
			return;
		}
		
		canvas.save();
		
		// Make Text Readable
		canvas.rotate(getResources().getInteger(R.integer.overlay_voltmeter_rotation_angle_text), 0, 0);
		
		float currentAngle = (float) (voltmeterAngle / 2 + (float) Math.PI / 2 + Math.PI / 2);
		for(int i = 0; i < numBigTicks; i++){
			float xDraw = (float) (radius * Math.sin(currentAngle));
			float yDraw = (float) (radius * Math.cos(currentAngle));
			
			Path tickLabelPath = new Path();
			// Alignment depends on position. With five ticks, indices 0 and 1 fall below
			// numBigTicks / 2 = 2 and are left-aligned on a path from half the x offset to x = 0.
			// Indices 3 and 4 are right-aligned on a path from x = 0 outward. Index 2 equals (5 -
			// 1) / 2 and gets the centered label below.
			if(i < numBigTicks / 2){
				xDraw = xDraw - tickAdjustment;
				moveTo(tickLabelPath, xDraw / 2, yDraw);
				lineTo(tickLabelPath, 0.0f, yDraw);
				tickLabelPaint.setTextAlign(Align.LEFT);
				drawTextOnPath(canvas, formatValue(value), tickLabelPath, 0.0f, 0.025f, getWidth(), getHeight(), tickLabelPaint);
			} else if(i > numBigTicks / 2){
				xDraw = xDraw + tickAdjustment;
				moveTo(tickLabelPath, 0.0f, yDraw);
				lineTo(tickLabelPath, xDraw / 2, yDraw);
				tickLabelPaint.setTextAlign(Align.RIGHT);
				drawTextOnPath(canvas, formatValue(value), tickLabelPath, 0.0f, 0.025f, getWidth(), getHeight(), tickLabelPaint);
			}
			
			// The centered label sits on a short horizontal segment around half the x offset, so
			// CENTER alignment places the text on that point.
			if(i == (numBigTicks - 1) / 2){
				moveTo(tickLabelPath, xDraw / 2 - 0.1f, yDraw);
				lineTo(tickLabelPath, xDraw / 2 + 0.1f, yDraw);
				moveTo(tickLabelPath, xDraw / 2, yDraw);
				lineTo(tickLabelPath, xDraw / 2, yDraw);
				tickLabelPaint.setTextAlign(Align.CENTER);
				drawTextOnPath(canvas, formatValue(value), tickLabelPath, 0.0f, 0.025f, getWidth(), getHeight(), tickLabelPaint);
			}
			// Value and angle advance together, so label i shows minValue + i * rangeDiff at the
			// angle of tick i.
			value += rangeDiff;
			currentAngle -= bigTickAngleDiff;
		}
		
		canvas.restore();
	}
	
	/**
	 * The needle starts at the gauge centre. Its angle is (currentIndex - minValue) / range of the
	 * way across the sweep, measured from minValue. Example: sweep pi, minValue 0, range 100,
	 * currentIndex 25 gives pi -
	 * 0.25pi = 0.75pi.
	 */
	private void drawNeedle(Canvas canvas){
		float voltmeterAngle = getResources().getFraction(R.dimen.overlay_voltmeter_angle, 1, 1) * (float) Math.PI;
		Paint needlePaint = new Paint();
		needlePaint.setColor(getResources().getColor(R.color.overlay_voltmeter_needle));
		needlePaint.setStrokeWidth(getResources().getFraction(R.dimen.overlay_voltmeter_needle_stroke, 1, 1));
		needlePaint.setAntiAlias(true);
		
		float range = maxValue - minValue;
		float lineLength = getResources().getFraction(R.dimen.overlay_voltmeter_needle_length, 1, 1);
		float needleIndex;
		// With no positive range the needle rests at the start angle, the same angle as the first
		// big tick in drawTickMarks, and the division by range is skipped.
		if(range <= 0){
			needleIndex = (float) Math.PI / 2 + voltmeterAngle / 2;
		} else {
			needleIndex = (float) Math.PI / 2 + voltmeterAngle / 2 - voltmeterAngle * ((currentIndex - minValue) / range);
		}
		
		float x2 = (float) (lineLength * Math.sin(needleIndex));
		float y2 = (float) (lineLength * Math.cos(needleIndex));
		
		drawScaledLine(canvas, 0, 0, x2, y2, getHeight(), getWidth() / 2, needlePaint);
	}
	
	/**
	 * onDraw draws this after the needle, so the circle at the origin covers the needle's base.
	 */
	private void drawBaseCircle(Canvas canvas){
		Paint baseCirclePaint = new Paint();
		baseCirclePaint.setColor(getResources().getColor(R.color.overlay_voltmeter_base_circle_color));
		baseCirclePaint.setAntiAlias(true);
		
		float baseCircleRadius = getResources().getFraction(R.dimen.overlay_voltmeter_base_circle_radius, 1, 1);
		drawScaledCircle(canvas, 0, 0, baseCircleRadius, baseCirclePaint);		
	}
	
	private void drawSensorLabel(Canvas canvas) {
		// Returns early when TrepnUtils.isNullOrEmpty holds for sensorName. Otherwise the name is
		// drawn centered at y -0.4 on a rotated canvas, and restore undoes the rotation for the
		// drawing steps that follow.
		if(TrepnUtils.isNullOrEmpty(sensorName)) {
			return;
		}
		
		Paint labelPaint = new Paint();
		labelPaint.setColor(getResources().getColor(R.color.overlay_voltmeter_label));
		labelPaint.setTextSize(getResources().getFraction(R.dimen.overlay_voltmeter_tick_label_text_size, 1, 1));
		labelPaint.setTextAlign(Align.CENTER);
		labelPaint.setAntiAlias(true);
	
		// Make Text Readable
		canvas.save();
		canvas.rotate(getResources().getInteger(R.integer.overlay_voltmeter_rotation_angle_text));
		
		drawTextAt(canvas, sensorName, 0.0f, -0.4f, labelPaint);
		
		canvas.restore();
	}
	
	//*********************************************************************************
	
	// Overridden Functions
	protected void drawGaugeBackground(Canvas canvas) {
		Paint backgroundPaint = new Paint();
		// Transparency comes from the app's default shared preferences, not the per-overlay file
		// used elsewhere, and falls back to an integer resource; it becomes the paint's alpha.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int transparency = prefs.getInt(getResources().getString(R.string.preferences_saved_general_overlay_transparency), getResources().getInteger(R.integer.preferences_general_default_transparency));
		backgroundPaint.setColor(getResources().getColor(R.color.overlay_background));
		backgroundPaint.setAlpha(transparency);
		backgroundPaint.setAntiAlias(true);
		
		float startX = getResources().getFraction(R.dimen.overlay_voltmeter_start_x, 1, 1);
		float stopX = getResources().getFraction(R.dimen.overlay_voltmeter_stop_x, 1, 1);
		float startY = getResources().getFraction(R.dimen.overlay_voltmeter_start_y, 1, 1);
		float stopY = getResources().getFraction(R.dimen.overlay_voltmeter_stop_y, 1, 1);
		RectF oval = new RectF(startX, startY, stopX, stopY);
		
		int startAngle = getResources().getInteger(R.integer.overlay_voltmeter_start_angle);
		int sweepAngle = getResources().getInteger(R.integer.overlay_voltmeter_sweep_angle);
		
		// useCenter true closes the arc to the oval's centre, so the background is a filled wedge
		// spanning the start and sweep angles from resources.
		drawArc(canvas, oval, startAngle, sweepAngle, true, backgroundPaint);
	}

	/**
	 * A null sensor or point returns without touching state, logging only when
	 * TrepnLog.isMockSensor() is true, so the gauge keeps its last reading.
	 */
	@Override
	public void bindDataPoint( Sensor sensor, TimedEvent point ) {
		if(sensor == null) {
			if(TrepnLog.isMockSensor()) {
				TrepnLog.logDebugFormatted(LOG_TAG, "Attempting to add a null sensor to overlay %d.", new Object[]{getOverlayId()});
			}
			
			return;
		}
		
		if(point == null) {
			if(TrepnLog.isMockSensor()) {
				TrepnLog.logDebugFormatted(LOG_TAG, "Attempting to add a null point to overlay %d.", new Object[]{getOverlayId()});
			}
			
			return;
		}
		
		MetricType metric = sensor.getMetricType();
		sensorName = sensor.getMetricType().getName();
		
		// Readings are stored divided by the metric scale. For a non-discrete metric the bounds
		// start at 0 and only widen. With readings 5, 20 and 12 at scale 1, min is 0 and max is 20
		// after the second reading, and the third puts the needle 12/20 of the way across the
		// sweep.
		currentIndex = point.getDisplayValue() / metric.getScale();
		// Discrete metrics reset both bounds to their scaled defaults on every point. The range
		// widens past them only while a reading lies outside, and the next in-range reading brings
		// the defaults back.
		if(metric.isDiscrete()){
			minValue = metric.getDefaultMin() / metric.getScale();
			maxValue = metric.getDefaultMax() / metric.getScale();
		}

		if(currentIndex < minValue){
			minValue = currentIndex;
		}
		
		if(currentIndex > maxValue){
			maxValue = currentIndex;
		}	
		
		// postInvalidate may be called from any thread; it schedules onDraw, which reads the
		// fields set above.
		postInvalidate();
	}
	
	@Override
	public boolean isDataPointEnabled( int dataPoint ) {
		// Per-overlay preferences live in a file named after the overlay id. A data point is
		// enabled only if it equals the saved first data point, and -1 is compared when nothing is
		// saved.
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
		int savedDataPoint = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
		
		if(savedDataPoint == dataPoint) {
			return true;
		}
		
		return false;
	}

	/**
	 * Big ticks are spread evenly over the sweep, starting at pi/2 plus half the sweep and moving
	 * downward. Each is a line from the radius inward by its length. Small ticks split each gap
	 * into smallTicksPerBigTick + 1 parts: a sweep of pi with five big ticks puts those pi/4
	 * apart, and three small ticks then sit pi/16 apart.
	 */
	protected void drawTickMarks(Canvas canvas) {
		float voltmeterAngle = getResources().getFraction(R.dimen.overlay_voltmeter_angle, 1, 1) * (float) Math.PI;
		float voltmeterRadius = getResources().getFraction(R.dimen.overlay_voltmeter_radius, 1, 1);
		
		int numBigTicks = getResources().getInteger(R.integer.overlay_voltmeter_num_big_tick_marks);
		if(numBigTicks <= 0){
			numBigTicks = 1;
		}
		float bigTickAngleDiff = voltmeterAngle / (numBigTicks - 1);
		float bigTickLength = getResources().getFraction(R.dimen.overlay_voltmeter_big_tick_length, 1, 1);

		int smallTicksPerBigTick = getResources().getInteger(R.integer.overlay_voltmeter_num_small_tick_marks);
		if(smallTicksPerBigTick <= 0){
			smallTicksPerBigTick = 1;
		}
		float smallTickAngleDiff = bigTickAngleDiff / (smallTicksPerBigTick + 1);
		float smallTickLength = getResources().getFraction(R.dimen.overlay_voltmeter_small_tick_length, 1, 1);
		
		Paint bigTickPaint = new Paint();
		bigTickPaint.setColor(getResources().getColor(R.color.overlay_voltmeter_big_tick));
		bigTickPaint.setStrokeWidth(getResources().getFraction(R.dimen.overlay_voltmeter_big_tick_stroke, 1, 1));
		bigTickPaint.setAntiAlias(true);
		
		Paint smallTickPaint = new Paint();
		smallTickPaint.setColor(getResources().getColor(R.color.overlay_voltmeter_small_tick));
		smallTickPaint.setStrokeWidth(getResources().getFraction(R.dimen.overlay_voltmeter_small_tick_stroke, 1, 1));
		smallTickPaint.setAntiAlias(true);
		
		float currentAngle = (float) Math.PI / 2 + voltmeterAngle / 2;
		
		for(int i = 0; i < numBigTicks; i++){
			float x1 = voltmeterRadius * (float) Math.sin(currentAngle);
			float y1 = voltmeterRadius * (float) Math.cos(currentAngle);
			float x2 = x1 - bigTickLength * (float) Math.sin(currentAngle);
			float y2 = y1 - bigTickLength * (float) Math.cos(currentAngle);
			drawScaledLine(canvas, x1, y1, x2, y2, getHeight(), getWidth() / 2, bigTickPaint);
			
			// Small ticks follow every big tick except the last, so they only fill the gaps
			// between big ticks.
			if( i < numBigTicks - 1){
				float smallTickAngle = currentAngle;
				
				for(int j = 0; j < smallTicksPerBigTick; j++){
					smallTickAngle -= smallTickAngleDiff;
					x1 = (float) (voltmeterRadius * Math.sin(smallTickAngle));
					y1 = (float) (voltmeterRadius * Math.cos(smallTickAngle));
					x2 = (float) (x1 - smallTickLength * Math.sin(smallTickAngle));
					y2 = (float) (y1 - smallTickLength * Math.cos(smallTickAngle));
					drawScaledLine(canvas, x1, y1, x2, y2, getHeight(), getWidth() / 2, smallTickPaint);
				}
			}	
			
			currentAngle -= bigTickAngleDiff;
		}
	}
	
	/**
	 * Returns the one saved data point id from the per-overlay preferences, or -1 when none is
	 * saved.
	 */
	@Override
	public int[] getDataPoints() {
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
		int savedInts[] = {
			prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1)
		};
		
		return savedInts;
	}
	
	@Override
	protected float getOverlayHeightLarge() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_height_large);
	}

	@Override
	protected float getOverlayHeightNormal() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_height_normal);
	}

	@Override
	protected float getOverlayHeightSmall() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_height_small);
	}

	@Override
	protected float getOverlayHeightUndefined() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_height_undefined);
	}
	
	@Override
	protected float getOverlayHeightXLarge() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_height_xlarge);
	}

	@Override
	protected float getOverlayHeightXXLarge() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_height_xxlarge);
	}

	@Override
	protected float getOverlayWidthLarge() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_width_large);
	}

	@Override
	protected float getOverlayWidthNormal() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_width_normal);
	}

	@Override
	protected float getOverlayWidthSmall() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_width_small);
	}

	@Override
	protected float getOverlayWidthUndefined() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_width_undefined);
	}
	
	@Override
	protected float getOverlayWidthXLarge() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_width_xlarge);
	}

	@Override
	protected float getOverlayWidthXXLarge() {
		return getResources().getDimension(R.dimen.overlay_voltmeter_width_xxlarge);
	}
	
	/**
	 * The title text comes from the per-overlay preferences and is drawn centered at y -0.05 on a
	 * canvas rotated by the text rotation resource. The canvas is restored afterwards so later
	 * drawing is not rotated.
	 */
	@Override
	public void drawTitle(Canvas canvas) {
		Paint titlePaint = new Paint();
		titlePaint.setColor(getResources().getColor(R.color.overlay_title));
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(getResources().getFraction(R.dimen.overlay_voltmeter_title_text_size, 1, 1));
		titlePaint.setAntiAlias(true);
		
		// Make Text Readable
		canvas.save();
		canvas.rotate(getResources().getInteger(R.integer.overlay_voltmeter_rotation_angle_text));
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
		
		float maxTitleYWidth = -0.05f;
		drawTextAt(canvas, prefs.getString(getResources().getString(R.string.preferences_saved_overlay_title), ""), 0, maxTitleYWidth, titlePaint);
		
		canvas.restore();
	}
	
	/**
	 * When minimized, only the background is drawn. Otherwise the canvas moves to the gauge
	 * centre, given as fractions of width and height, and the wedge is drawn before the gauge
	 * rotation, so only the ticks, text, needle and hub turn. The final restore leaves the base
	 * class's onDraw unshifted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(isMinimized()) {
			drawBackground(canvas);
		} else {
			canvas.save();
			canvas.translate(getResources().getFraction(R.dimen.overlay_voltmeter_x, 1, 1) * getWidth(), getResources().getFraction(R.dimen.overlay_voltmeter_y, 1, 1) * getHeight());

			drawGaugeBackground(canvas);
			canvas.rotate(getResources().getInteger(R.integer.overlay_voltmeter_rotation_angle));

			drawTickMarks(canvas);
			// Preview overwrites the bounds and the reading after the ticks are drawn but before
			// the labels and needle read them. Five big ticks give labels 0 to 4, with the needle
			// at 3. These values stay in the fields until the next bindDataPoint.
			if(isPreview()) {
				maxValue = getResources().getInteger(R.integer.overlay_voltmeter_num_big_tick_marks) - 1;
				minValue = 0;
				currentIndex = (int) maxValue - 1;
			}
			
			drawTitle(canvas);
			drawSensorLabel(canvas);

			drawTickLabels(canvas);
			drawNeedle(canvas);
			drawBaseCircle(canvas);

			canvas.restore();
		}
		
		super.onDraw(canvas);	
	}
	
}
