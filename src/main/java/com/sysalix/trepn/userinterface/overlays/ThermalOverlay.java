/*
 * Draws one sensor's temperature as a radial color gradient inside a rectangle, with pin marks on
 * all four sides, a sensor label and a numeric value. initialize must run before any drawing,
 * because it creates the paints, offsets and color bands that the draw methods use. bindDataPoint
 * stores the newest reading in latestValue, and currentValue is what the gradient and value text
 * show. A ThermalOverlayAnimator thread is started for this view on attach and interrupted on
 * detach. onDraw chains the draw methods, and each of them places its output relative to the
 * cached getBorder rectangle.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.ArrayList;
import java.util.List;

public class ThermalOverlay extends OverlayBaseView {
	
	private static final String logTag = ThermalOverlay.class.getSimpleName();

	private RectF border;
	
	private Paint linePaint;
	
	private Paint fillPaint, labelPaint, valuePaint;
	
	private PointF labelOffset, valueOffset;
	
	/**
	 * One band per entry of the thermal color resource array, built in initialize with start
	 * values that rise evenly from minValue.
	 */
	private ThermalSample[] colorBands;
	
	/**
	 * While currentValue is below this, bindDataPoint copies the reading straight into
	 * currentValue, so the first reading seeds the display.
	 */
	private float minTemperature;
	/**
	 * Loaded from resources in initialize; package-visible, like latestValue and currentValue.
	 */
	float changeStep;
	int changeRate;
	private float valueRange;
	/**
	 * Width of the temperature window, centered on currentValue, whose color bands make up the
	 * gradient.
	 */
	private float visibleRange;
	
	float latestValue;
	float currentValue;
	
	/**
	 * Set once, from the first non-null sensor bound, and kept for later points.
	 */
	private String label = null;
	
	private float minValue, maxValue;

	private Thread animator;
	
	public ThermalOverlay(Context context) {
		super(context);
	}

	public ThermalOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThermalOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ThermalOverlay(int overlayId, Context context) {
		super(overlayId, context);
	}

	public ThermalOverlay(int overlayId, Context context, AttributeSet attrs) {
		super(overlayId, context, attrs);
	}

	public ThermalOverlay(int overlayId, Context context, AttributeSet attrs, int defStyle) {
		super(overlayId, context, attrs, defStyle);
	}
	
	/**
	 * A CpuSampler gets the CPU template filled with its index. Other sensors are matched by id
	 * against the integer resources in order, and unmatched ids fall back to the sensor's own
	 * name.
	 */
	private String getSensorLabel(Sensor sensor)
	{
		String label = null;
		
		if (sensor instanceof CpuSampler)
		{
			CpuSampler cpuSensor = (CpuSampler)sensor;
			label = String.format(getContext().getString(R.string.sensor_thermal_cpu_template), cpuSensor.getCpuIndex());
		}
		else
		{
			int id = sensor.getSensorId();
			
			if (id == getResources().getInteger(R.integer.sensor_thermal_main))
			{
				label = getContext().getString(R.string.sensor_thermal_label_main);
			}
			else if (id == getResources().getInteger(R.integer.sensor_thermal_gpu))
			{
				label = getContext().getString(R.string.sensor_thermal_label_gpu);
			}
			else if (id == getResources().getInteger(R.integer.sensor_thermal_gpu_side))
			{
				label = getContext().getString(R.string.sensor_thermal_label_gpu_side);
			}
			else if (id == getResources().getInteger(R.integer.sensor_thermal_qdsp))
			{
				label = getContext().getString(R.string.sensor_thermal_label_dsp);
			}
			else if (id == getResources().getInteger(R.integer.sensor_thermal_video))
			{
				label = getContext().getString(R.string.sensor_thermal_label_video);
			}
			else if (id == getResources().getInteger(R.integer.sensor_thermal_modem))
			{
				label = getContext().getString(R.string.sensor_thermal_label_modem);
			}
			else if (id == getResources().getInteger(R.integer.sensor_thermal_wlan))
			{
				label = getContext().getString(R.string.sensor_thermal_label_wlan);
			}
			else
			{
				label = sensor.getName();
			}
		}
		
		return label;
	}

	private float pinSpacing;
	private float pinLength;

	@Override
	protected void initialize() 
	{		
		super.initialize();

		// Load the pin length from the resources
		pinLength = getResources().getFraction(R.dimen.overlay_thermal_cpu_pin_length, 1, 1);
		
		// Use the border size, to set the spacing of the pins
		int numberOfPins = getResources().getInteger(R.integer.overlay_thermal_cpu_num_pins);
		// Border coordinates are fractions read with base 1, so the spacing is too. For example, a
		// border 0.8 wide with 8 pins gives a spacing of 0.1.
		pinSpacing = (getBorder().width() / numberOfPins);

		// Define the paint used for the borders (and pins)
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Style.STROKE);

		// Prepare the background colors
		fillPaint = new Paint();
		fillPaint.setDither(true);
		fillPaint.setStyle(Style.FILL);

		// Setup the label text font paint setting
		labelPaint = new Paint();
		labelPaint.setColor(getContext().getResources().getColor(R.color.black));
		labelPaint.setTextSize(getResources().getFraction(R.dimen.overlay_thermal_cpu_text_size, 1, 1));
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setAntiAlias(true);
		
	    // Setup the value text font paint setting
		valuePaint = new Paint();
		valuePaint.setColor(getContext().getResources().getColor(R.color.black));
		valuePaint.setTextSize(getResources().getFraction(R.dimen.overlay_thermal_cpu_value_text_size, 1, 1));
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		valuePaint.setAntiAlias(true);
		
		float x = getResources().getFraction(R.dimen.overlay_thermal_text_x_offset, 1, 1);
		float y = getResources().getFraction(R.dimen.overlay_thermal_text_y_offset, 1, 1);
		labelOffset = new PointF(x, y);
		
		x = getResources().getFraction(R.dimen.overlay_thermal_value_text_x_offset, 1, 1);
		y = getResources().getFraction(R.dimen.overlay_thermal_value_text_y_offset, 1, 1);		
		valueOffset = new PointF(x, y);
		
		// The minimum temperature and change step are read as dimensions, while the range limits
		// are read as integers.
		minTemperature = getResources().getDimension(R.dimen.overlay_thermal_min_temperature);
		changeRate = getResources().getInteger(R.integer.overlay_thermal_change_rate);
		changeStep = getResources().getDimension(R.dimen.overlay_thermal_change_step);
		
		minValue = getResources().getInteger(R.integer.overlay_thermal_min);
		maxValue = getResources().getInteger(R.integer.overlay_thermal_max);
		valueRange = maxValue - minValue;
		visibleRange = getResources().getInteger(R.integer.overlay_visible_thermal_range);
		
		String[] colorArray = getResources().getStringArray(R.array.thermal_color_array);
		
		// This local shadows the currentValue field and only walks the band start values.
		float currentValue = minValue;
		int size = colorArray.length;
		// Example: with min 20, max 100 and four colors, the step is 20 and the bands start at 20,
		// 40, 60 and 80, so no band starts at maxValue.
		float step = valueRange / size;
		
		colorBands = new ThermalSample[colorArray.length];
		
		for (int i=0; i<size; ++i)
		{			
			colorBands[i] = new ThermalSample(this, Color.parseColor(colorArray[i]), currentValue);	
			
			currentValue += step;
		}
	}

	////////////////////////////////////////////////////////////////////
	// Drawing methods
	////////////////////////////////////////////////////////////////////
	
	public void drawPins(Canvas canvas)
	{		
		// Use the current border for finding the pin positions
		RectF border = getBorder();
		
		// Draws each side as if it were the top edge, then turns the canvas a quarter about the
		// view center. After four turns the canvas is back where it started.
		float lineLeft, lineRight, lineTop, lineBottom;
		
		float minX = border.left;
		float minY = border.top;
		float maxX = border.right;
		
		int width = getWidth();
		int height = getHeight();

		// For a 200x100 view, paddingY = (1 - 0.5) / 2 = 0.25 and paddingX = (1 - 2) / 2 = -0.5.
		// These shift the pins on the rotated sides, whose aspect is swapped.
		float paddingY = 1.0f - ((float)height / (float)width);
		paddingY /= 2.0f;
		
		float paddingX = 1.0f - ((float)width / (float)height);
		paddingX /= 2.0f;
		
		for (int a=0; a<4; a++)
		{
			lineLeft = minX;
			lineRight = lineLeft;
			lineTop = minY - pinLength;
			lineBottom = minY;
			
			// Adjust the pin position on the rotated sides, whose width and height are swapped
			if ((a % 2) != 0)
			{
				lineLeft -= paddingX;
				lineRight -= paddingX;
				lineTop -= paddingY;
				lineBottom -= paddingY;
			}
			
			float borderAdjustment = ((a % 2) == 0) ? 0.0f : paddingX;
			
			// Pins start one spacing in from the left edge and stop one spacing before the right
			// edge, with 0.01 of slack for float accumulation. A border from 0.1 to 0.9 with
			// spacing 0.1 gets pins at 0.2 through 0.8, seven in all.
			for (float i = lineLeft + pinSpacing; i<=(maxX - pinSpacing - borderAdjustment + 0.01f); i+=pinSpacing)
			{
				lineLeft = i;
				lineRight = i;
				
				if ((a % 2) == 0)
				{
					drawScaledLine(canvas, lineLeft, lineTop, lineRight, lineBottom, width, height, linePaint);
				}
				else
				{
					// The width and height arguments are swapped on rotated sides to match the
					// quarter-turned canvas.
					drawScaledLine(canvas, lineLeft, lineTop, lineRight, lineBottom, height, width, linePaint);
				}
			}
			
			// Rotate the canvas a quarter turn to draw the pins of the next side
			canvas.rotate(90, width/2, height/2);
		}
	}
	
	public void drawSegment(Canvas canvas, float x0, float y0, float x1, float y1)
	{
		fillRect(canvas, x0, y0, x1, y1, linePaint);
	}
	
	////////////////////////////////////////////////////////////////////
	// Configuration methods
	////////////////////////////////////////////////////////////////////
	
	@Override
	public void bindDataPoint(Sensor pointSensor, TimedEvent point) 
	{
		// A null sensor or point is dropped. It is logged only when TrepnLog.isMockSensor() is
		// true.
		if (pointSensor == null)
		{
			if (TrepnLog.isMockSensor())
			{
				TrepnLog.logDebugFormatted(
					logTag,
					"Attempting to add a null sensor to overlay %d.",
					getOverlayId());
			}
			
			return;
		}

		if (point == null)
		{
			if (TrepnLog.isMockSensor())
			{
				TrepnLog.logDebugFormatted(
					logTag,
					"Attempting to add a null point to overlay %d.",
					getOverlayId());
			}

			return;
		}
		
		if(label == null){
			label = getSensorLabel(pointSensor);
		}

		if (currentValue < minTemperature)
		{
			currentValue = point.getDisplayValue();
		}
		
		// Only latestValue follows every reading; currentValue changes here only while it is below
		// minTemperature.
		latestValue = point.getDisplayValue();
	}
	
	@Override
	public boolean isDataPointEnabled(int dataPointId)
	{
		// Preferences are stored per overlay, under a file named by the overlay id. Only the first
		// saved data point counts, and the default is -1 when nothing is stored.
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);

		int enabledSensor = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);

		return (enabledSensor == dataPointId);
	}

	public void drawGradientBorder(Canvas canvas)
	{
		RectF temporaryBorder = getBorder();
		
		drawGradientSegment(canvas, temporaryBorder.left, temporaryBorder.top, temporaryBorder.right, temporaryBorder.bottom);
	}
	
	public void drawGradientSegment(Canvas canvas, float x0, float y0, float x1, float y1)
	{
		// A new shader is built on every call, so the gradient tracks the present currentValue.
		fillPaint.setShader(getGradientForTemperature());

		fillRect(canvas, x0, y0, x1, y1, fillPaint);
	}
	
	public void drawLabel(Canvas canvas)
	{		
		if (label == null)
		{
			return;
		}

		int width = getWidth();
		int height = getHeight();
		
		RectF temporaryBorder = getBorder();
		
		float offsetX = labelOffset.x;
		float offsetY = labelOffset.y;
		
		// The offset on the shorter axis is stretched by the aspect ratio. In a 100x200 view the x
		// offset is doubled.
		if (width < height)
		{
			offsetX *= (float)height/(float)width;
		}

		if (height < width)
		{
			offsetY *= (float)width/(float)height;
		}
		
		drawTextAt(canvas, label, temporaryBorder.left + offsetX, temporaryBorder.top + offsetY, labelPaint);
	}
	
	public void drawValue(Canvas canvas)
	{
		String valueLabel = String.format(getContext().getString(R.string.sensor_thermal_value_template), currentValue);
		
		int width = getWidth();
		int height = getHeight();

		RectF temporaryBorder = getBorder();
		
		float offsetX = valueOffset.x;
		float offsetY = valueOffset.y;
		
		if (width < height)
		{
			offsetX *= (float)height/(float)width;
		}

		if (height < width)
		{
			offsetY *= (float)width/(float)height;
		}

		// valuePaint is right-aligned, so the text ends at the offset measured in from the
		// border's bottom-right corner.
		drawTextAt(canvas, valueLabel, temporaryBorder.right - offsetX, temporaryBorder.bottom - offsetY, valuePaint);
	}
	
	protected RectF getBorder()
	{
		// Built once from fraction resources and cached, so later calls return the same rectangle.
		if (this.border == null)
		{
			float minX = getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_left, 1, 1);
			float maxY = getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_top, 1, 1);
			float maxX = getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_right, 1, 1);
			float minY = getContext().getResources().getFraction(R.dimen.overlay_thermal_cpu_bottom, 1, 1);
			
			this.border = new RectF(minX, maxY, maxX, minY);
		}
		
		return this.border;
	}
	
	@Override
	public int[] getDataPoints()
	{
		SharedPreferences prefs = getContext().getSharedPreferences(
				Integer.toString(getOverlayId()), Context.MODE_PRIVATE);

		int sensorId = prefs.getInt(
				getResources().getString(R.string.preferences_saved_overlay_first_data_point),
				-1);
		
		// Always a one-element array, holding -1 when no data point is saved.
		return new int[] { sensorId };
	}
	
	public RadialGradient getGradientForTemperature()
	{
		int width = getWidth();
		int height = getHeight();
		
		float[] allocations = null;
		int[] colors = null;

		// Bands are scanned from the highest down, and only those inside currentValue ±
		// visibleRange/2 are kept. Each kept band's position is (window top - band start) /
		// visibleRange, so hotter bands sit nearer the center. For example, with currentValue 50,
		// visibleRange 40 and bands 20/40/60/80, the window is 30..70: band 60 lands at 0.25 and
		// band 40 at 0.75.
		if (colorBands.length > 3)
		{
			int numberOfColors = colorBands.length;
			
			List<Integer> colorList = new ArrayList<Integer>();
			List<Float> allocationList = new ArrayList<Float>();
			
			float minValue = currentValue - visibleRange / 2.0f;
			float maxValue = currentValue + visibleRange / 2.0f;
			
			for (int i=numberOfColors-1; i>=0; --i)
			{
				float sampleValue = colorBands[i].getValue();
				
				// Only use the color bands inside the visible range around the current value
				if ((sampleValue >= minValue) && (sampleValue <= maxValue))
				{
					float allocation = maxValue - sampleValue;
					allocation /= visibleRange;
					
					// The band's getIndex value is used as the gradient color.
					colorList.add(colorBands[i].getIndex());
					allocationList.add(allocation);
				}
			}
			
			colors = TrepnUtils.toIntArray(colorList);
			
			allocations = TrepnUtils.toFloatArray(allocationList);
			
			if (colors.length < 2)
			{
				// ThermalOverlay.this is needed because the locals shadow the range fields. At or
				// below the minimum, the first two band colors are used; at or above the maximum,
				// the last color is repeated.
				if (currentValue <= ThermalOverlay.this.minValue)
				{					
					colors = new int[] { colorBands[0].getIndex(), colorBands[1].getIndex() };
					allocations = new float[] { 0.0f, 0.25f };
				}
				else if (currentValue >= ThermalOverlay.this.maxValue)
				{
					colors = new int[] { colorBands[colorBands.length-1].getIndex(), colorBands[colorBands.length-1].getIndex() };
					allocations = new float[] { 0.0f, 0.25f };
				}
			}
		}
		
		// Centered on the view, with the view width as radius; CLAMP extends the outermost color
		// beyond the last stop.
		return new RadialGradient(width/2, height/2, width, colors, allocations, Shader.TileMode.CLAMP);
	}
	

	/**
	 * The size getters return this overlay's dimension resource for each screen size class.
	 */
	@Override
	protected float getOverlayHeightLarge() 
	{		
		return getResources().getDimension(R.dimen.overlay_thermal_height_large);
	}

	@Override
	protected float getOverlayHeightNormal() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_height_normal);
	}

	@Override
	protected float getOverlayHeightSmall() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_height_small);
	}

	@Override
	protected float getOverlayHeightUndefined() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_height_undefined);
	}

	@Override
	protected float getOverlayHeightXLarge() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_height_xlarge);
	}

	@Override
	protected float getOverlayHeightXXLarge() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_height_xxlarge);
	}

	@Override
	protected float getOverlayWidthLarge() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_width_large);
	}

	@Override
	protected float getOverlayWidthNormal() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_width_normal);
	}

	@Override
	protected float getOverlayWidthSmall() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_width_small);
	}
	
	@Override
	protected float getOverlayWidthUndefined() 
	{		
		return getResources().getDimension(R.dimen.overlay_thermal_width_undefined);
	}

	@Override
	protected float getOverlayWidthXLarge() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_width_xlarge);
	}

	@Override
	protected float getOverlayWidthXXLarge() 
	{
		return getResources().getDimension(R.dimen.overlay_thermal_width_xxlarge);
	}
	
	@Override
	public void drawBorder(Canvas canvas) 
	{
		RectF temporaryBorder = getBorder();
		
		// The border is filled with linePaint through drawSegment, drawn over the gradient.
		drawSegment(canvas, temporaryBorder.left, temporaryBorder.top, temporaryBorder.right, temporaryBorder.bottom);
	}

	/**
	 * The animator thread runs only while this view is attached to a window.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A fresh thread is created on every attach, so detaching and reattaching never restarts
		// an interrupted thread.
		animator = new Thread(new ThermalOverlayAnimator(this));
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Interrupting on detach stops the thread from outliving the window; animator is set
		// because attach comes before detach.
		animator.interrupt();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{		
		drawBackground(canvas);

		// When minimized, only the background is drawn. The base class onDraw then runs last, on
		// top of everything.
		if (!isMinimized())
		{
			drawGradientBorder(canvas);

			drawBorder(canvas);
			
			drawPins(canvas);

			drawLabel(canvas);

			drawValue(canvas);
		}
		
		super.onDraw(canvas);
	}
}
