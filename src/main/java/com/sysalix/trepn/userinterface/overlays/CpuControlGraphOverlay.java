/*
 * Plots one CPU sensor series and adds two checkboxes that show and change whether that CPU is
 * online and whether its governor is in performance mode. The sensor is the first data point saved
 * in the SharedPreferences file named after the overlay id. The legend, graph and checkbox code
 * each re-read it through SensorManager, and the graph and checkboxes accept it only as a
 * CpuSampler with a frequency, load or Celsius metric and a CPU index other than -1. Only
 * setOverlayId builds the checkboxes. While the overlay is attached outside preview, CPU manager
 * callbacks keep the boxes in step with the CPU.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.CpuListener;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.GovernorMode;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.battery.Sensor;

public class CpuControlGraphOverlay extends GraphOverlay implements CpuListener {
	/**
	 * Index of the CPU that the saved data point samples. Only setOverlayId sets it, and it stays
	 * 0 until then; setPreview compares it with 0 so that the first CPU's enable box is never
	 * re-enabled.
	 */
	private int cpu;

	/**
	 * Both checkboxes stay null until setOverlayId finds a valid CPU data point. They are always
	 * created together in the same branch, so a null check on one also covers the other.
	 */
	CheckBox cpuEnableCheckBox;
	CheckBox governorModeCheckBox;	
	
	public CpuControlGraphOverlay(int id, Context context) {
		super(id, context);
	}
	
	public CpuControlGraphOverlay(int id, Context context, AttributeSet attrs) {
		super(id, context, attrs);
	}
	
	public CpuControlGraphOverlay(int id, Context context, AttributeSet attrs, int defStyle) {
		super(id, context, attrs, defStyle);
	}
	
	public CpuControlGraphOverlay(Context context) {
		super(context);
	}
	
	public CpuControlGraphOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CpuControlGraphOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void drawSensorLegends(Canvas canvas) {
		// Draws a single legend entry: a short line in the saved colour, followed by the sensor's
		// name.
		Paint paint = new Paint();
		paint.setStrokeWidth(getResources().getDimension(R.dimen.overlay_graph_legend_line_stroke));
		paint.setAntiAlias(true);
		
		Paint textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.overlay_graph_axis));
		textPaint.setTextSize(getResources().getDimension(R.dimen.overlay_graph_legend_text_size));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		
		// The preferences file name is the overlay id in decimal, for example "3" for overlay 3.
		// setOverlayId reads the same file, and -1 stands for no saved data point.
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
		int firstPointId = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
		int firstPointColor = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
				getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));
		
		Sensor firstDataPoint = SensorManager.getInstance().getSensor(firstPointId);

		// Positions are in pixels, like the graph origin: the fractions are shares of the view size.
		float lineStartX = getGraphOrigin().x + getResources().getFraction(R.dimen.overlay_graph_legend_first_point_line_margin, getWidth(), 1);
		float lineEndX = lineStartX + getResources().getFraction(R.dimen.overlay_graph_legend_first_point_line_length, getWidth(), 1);
		float nameStartX = lineEndX + getResources().getDimension(R.dimen.overlay_graph_legend_text_margin);
		
		// Centres the legend line between the content-height boundary and the graph origin. For
		// example, with a content height of 300 px and an origin y of 260, lineY = 300 - (300 -
		// 260) / 2 = 280.
		float lineY = getResources().getFraction(R.dimen.overlay_cpu_control_graph_content_height, getHeight(), 1) 
				- (getResources().getFraction(R.dimen.overlay_cpu_control_graph_content_height, getHeight(), 1)
				- getGraphOrigin().y) / 2;
		float nameY = lineY + getResources().getFraction(R.dimen.overlay_graph_legend_first_point_name_center, getHeight(), 1);

		// Unlike drawGraphData, this only checks that the sensor resolves, so a legend can appear
		// for a data point whose series is never plotted.
		if (firstDataPoint != null) {
			paint.setColor(firstPointColor);
			canvas.drawLine(lineStartX, lineY, lineEndX, lineY, paint);
			canvas.drawText(firstDataPoint.getName(), nameStartX, nameY, textPaint);
		
			float halfW = getGraphWidth() / 2;		
			float lineStartX2 = lineStartX + halfW;
			float lineEndX2 = lineEndX + halfW;
			float nameStartX2 = nameStartX + halfW;
		}
	}
	
	@Override
	protected void drawGraphData(Canvas canvas) {
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
		int firstPointId = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
		int firstPointColor = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
				getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));
		
		Sensor firstDataPoint = SensorManager.getInstance().getSensor(firstPointId);
		
		// This is the same acceptance test that setOverlayId uses to build the checkboxes. If any
		// part fails, nothing is plotted.
		if ((firstDataPoint == null) || (!(firstDataPoint instanceof CpuSampler)) || 
			((firstDataPoint.getMetricType() != MetricType.CPU_FREQUENCY && firstDataPoint.getMetricType() != MetricType.CPU_LOAD && 
			  firstDataPoint.getMetricType() != MetricType.CELSIUS) ||
			(((CpuSampler) firstDataPoint).getCpuIndex() == -1))) return;
		
		// A preview draws a placeholder line in the saved colour instead of live data. Live mode
		// plots nothing until the data manager holds a line for this sensor id.
		if (isPreview()) {
			drawPlaceholderLine(canvas, firstPointColor);
		} else {		
			if (getOverlayDataManager().hasSensorLine(firstPointId)) {
				drawSeriesWithColor(canvas, getOverlayDataManager().getSensorLine(firstPointId), firstPointColor);
			}
		}	
	}
	
	@Override
	public int getCpu() {
		return cpu;
	}
	
	@Override
	public int[] getDataPoints() {
		int[] dataPoints;
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
		int firstPointId = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);

		dataPoints = new int[1];
		dataPoints[0] = firstPointId;			

		return dataPoints;
	}	
	
	@Override
	protected float getGraphHeight() {
		return getResources().getFraction(R.dimen.overlay_height, getHeight(), 1)
				- getResources().getFraction(R.dimen.overlay_cpu_control_graph_top_margin, getHeight(), 1)
				- getResources().getFraction(R.dimen.overlay_cpu_control_graph_bottom_margin, getHeight(), 1);
	}		
	
	@Override
	protected PointF getGraphOrigin() {
		if (graphOrigin == null) {
			graphOrigin = new PointF(
					getResources().getFraction(R.dimen.overlay_cpu_control_graph_left_margin, getWidth(), 1),
					getResources().getFraction(R.dimen.overlay_height, getHeight(), 1)
					- getResources().getFraction(R.dimen.overlay_cpu_control_graph_bottom_margin, getHeight(), 1));
		}
		
		return graphOrigin;
	}	
	
	@Override
	protected float getGraphWidth() {
		return getResources().getFraction(R.dimen.overlay_width, getWidth(), 1)
				- getResources().getFraction(R.dimen.overlay_cpu_control_graph_left_margin, getWidth(), 1)
				- getResources().getFraction(R.dimen.overlay_cpu_control_graph_right_margin, getWidth(), 1);
	}
	
	@Override
	protected float getOverlayHeightLarge() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_height_large);
	}

	@Override
	protected float getOverlayHeightNormal() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_height_normal);
	}

	@Override
	protected float getOverlayHeightSmall() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_height_small);
	}

	@Override
	protected float getOverlayHeightUndefined() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_height_undefined);
	}	

	@Override
	protected float getOverlayHeightXLarge() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_height_xlarge);
	}	

	@Override
	protected float getOverlayHeightXXLarge() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_height_xxlarge);
	}	
	
	@Override
	protected float getOverlayWidthLarge() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_width_large);
	}

	@Override
	protected float getOverlayWidthNormal() {		
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_width_normal);
	}
	
	@Override
	protected float getOverlayWidthSmall() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_width_small);
	}
	
	@Override
	protected float getOverlayWidthUndefined() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_width_undefined);
	}

	@Override
	protected float getOverlayWidthXLarge() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_width_xlarge);
	}
	
	@Override
	protected float getOverlayWidthXXLarge() {
		return getResources().getDimension(R.dimen.overlay_cpu_control_graph_width_xxlarge);
	}	
	
	@Override
	public boolean isOnline() {
		if (cpuEnableCheckBox != null)
			return cpuEnableCheckBox.isChecked();
		
		return false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		if (isPreview() == false)
			AppPreferences.getInstance().getCpuManager().addCpuListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Uses the same preview test as onAttachedToWindow, so removal matches registration.
		if (isPreview() == false)
			AppPreferences.getInstance().getCpuManager().removeCpuListener(this);
	}
	
	@Override
	public void setCpuOnlineState(boolean isOnline) {
		// Make sure that the two cpu-controlling checkboxes reflect proper states
		if (cpuEnableCheckBox != null)
			if (cpuEnableCheckBox.isChecked() == false && isOnline) {
				cpuEnableCheckBox.setChecked(true);
				governorModeCheckBox.setEnabled(true);
			} else if (cpuEnableCheckBox.isChecked() && isOnline == false) {
				cpuEnableCheckBox.setChecked(false);
				governorModeCheckBox.setEnabled(false);
			}
	}

	@Override
	public void setGovernorMode(GovernorMode mode) {
		if (governorModeCheckBox != null) {
			if (governorModeCheckBox.isChecked() == false && mode == GovernorMode.PERFORMANCE) {
				governorModeCheckBox.setChecked(true);
			} else if (governorModeCheckBox.isChecked() && mode == GovernorMode.ONDEMAND) {
				governorModeCheckBox.setChecked(false);
			}
		}
	}
	
	@Override
	public void setMinimized(boolean isMinimized) {
		// Make sure you call the superclass's method before anything else.
		super.setMinimized(isMinimized);
		
		// Hide/show the CPU control checkbox and governor mode checkbox depending on whether you're minimized or not
		if (isMinimized) {
			// INVISIBLE hides the boxes but keeps their layout space, so the row does not collapse
			// while the overlay is minimized.
			if (cpuEnableCheckBox != null) {
				cpuEnableCheckBox.setVisibility(View.INVISIBLE);
			}
			
			if (governorModeCheckBox != null) {
				governorModeCheckBox.setVisibility(View.INVISIBLE);
			}
		} else {
			if (cpuEnableCheckBox != null) {
				cpuEnableCheckBox.setVisibility(View.VISIBLE);
			}
			
			if (governorModeCheckBox != null) {
				governorModeCheckBox.setVisibility(View.VISIBLE);
			}			
		}
	}
	
	@Override
	public void setOverlayId(int overlayId) {
		// Make sure you call the superclass's implementation!
		super.setOverlayId(overlayId);

		// Builds the same file name that Integer.toString gives in the other methods.
		SharedPreferences prefs = getContext().getSharedPreferences(Integer.valueOf(overlayId).toString(), 
				Context.MODE_PRIVATE);
		
		Sensor dataPoint = null;
		
		int firstPointId = prefs.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);

		// Skips the lookup when no data point is saved, which leaves dataPoint null.
		if (firstPointId != -1) {
			dataPoint = SensorManager.getInstance().getSensor(firstPointId);
		}

		// When this test fails, no checkboxes are built and cpu keeps its previous value.
		if (dataPoint != null && (dataPoint instanceof CpuSampler) &&
				(dataPoint.getMetricType() == MetricType.CPU_FREQUENCY || dataPoint.getMetricType() == MetricType.CPU_LOAD ||
				  dataPoint.getMetricType() == MetricType.CELSIUS) &&
				((CpuSampler) dataPoint).getCpuIndex() != -1) {
			// Remember which CPU this data point belongs to
			cpu = ((CpuSampler) dataPoint).getCpuIndex();
			
			// Add the CPU control checkbox to the overlay
			RelativeLayout.LayoutParams params;
			
			// The row spans the full overlay width at the bottom and is one fifth of the overlay
			// height, using integer division; for example, 250 px gives 50 px.
			RelativeLayout layout = new RelativeLayout(getContext());			
			params = new RelativeLayout.LayoutParams(getOverlayWidth(), getOverlayHeight() / 5);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(layout, params);
			
			cpuEnableCheckBox = new CheckBox(getContext());
			// The id is needed so that the governor box below can be placed RIGHT_OF this box.
			cpuEnableCheckBox.setId(getContext().getResources().getInteger(R.integer.overlay_cpu_control_graph_enable_checkbox_id));
			// Starts checked, so the CPU is shown online until setCpuOnlineState reports
			// otherwise.
			cpuEnableCheckBox.setChecked(true);
			cpuEnableCheckBox.setText(getResources().getString(R.string.overlay_cpu_enable));
			cpuEnableCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.overlay_cpu_control_graph_text_size));
			cpuEnableCheckBox.setEnabled(!isPreview());
			cpuEnableCheckBox.setOnTouchListener(new CpuControlTouchListener(this));
			// CPU 0 gets no click listener and its box stays disabled, so it can never be toggled
			// from here. The touch listener is still attached.
			if (((CpuSampler) dataPoint).getCpuIndex() == 0) {
				cpuEnableCheckBox.setEnabled(false);
			} else {
				cpuEnableCheckBox.setOnClickListener(new CpuControlEnableListener(this, (CpuSampler) dataPoint));
			}
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout.addView(cpuEnableCheckBox, params);

			governorModeCheckBox = new CheckBox(getContext());
			// Starts unchecked, which setGovernorMode treats as ONDEMAND.
			governorModeCheckBox.setChecked(false);
			governorModeCheckBox.setText(getResources().getString(R.string.overlay_cpu_governor_mode));
			governorModeCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.overlay_cpu_control_graph_text_size));
			governorModeCheckBox.setEnabled(!isPreview());
			governorModeCheckBox.setOnTouchListener(new CpuControlSecondaryTouchListener(this));
			governorModeCheckBox.setOnClickListener(new CpuControlModeListener(this, (CpuSampler) dataPoint));
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, getContext().getResources().getInteger(R.integer.overlay_cpu_control_graph_enable_checkbox_id));
			layout.addView(governorModeCheckBox, params);
		}		
	}	

	@Override
	public void setPreview(boolean isPreview) {
		// Disable/enable the CPU control switches
		if (cpuEnableCheckBox != null) {
			if (cpu != 0)
				cpuEnableCheckBox.setEnabled(!isPreview);
		}
		
		if (governorModeCheckBox != null) {
			governorModeCheckBox.setEnabled(!isPreview);
		}
		
		// Make sure you call the superclass's method
		super.setPreview(isPreview);
	}
}
