/*
 * Sliding drawer holding the graph legend, a ListView backed by a LegendAdapter of non-persistent
 * series. The adapter is filled in the constructor from the statistics cache's sensor lines, and
 * later additions are skipped when the series is already listed or persistent. On the first layout
 * pass the list is wired to the adapter and a click listener; every layout pass then pins the
 * handle image to the top-left or top-right corner, depending on isLeftAligned.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.utilities.color.ColorSource;

import java.util.ArrayList;

public class LegendSlidingDrawer extends SlidingDrawerBase {
	
	LegendAdapter adapter;
	/**
	 * Guards the one-time wiring in onLayout so the adapter and click listener are set only once.
	 */
	boolean initialized = false;
	
	public LegendSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter();
	}
	
	public LegendSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAdapter();
	}
	
	private void initAdapter() {
		// Copies the cache's sensor list before filtering, so the loop works on its own list
		// rather than the cache's.
		ArrayList<MetricSeries> sensors = new ArrayList<MetricSeries>(ProfilingManager.getInstance().getStatisticsCache().getSensorLineList());
		ArrayList<MetricSeries> filteredSensors = new ArrayList<MetricSeries>();
		for(MetricSeries series : sensors) {
			if(!series.isPersistent()) {
				filteredSensors.add(series);
			}
		}
		ArrayList<MetricSeries> apps = new ArrayList<MetricSeries>();
		ArrayList<MetricSeries> filteredApps = new ArrayList<MetricSeries>();
		for(MetricSeries series : apps) {
			if(!series.isPersistent()) {
				filteredApps.add(series);
			}
		}
		adapter = new LegendAdapter(this.getContext(), R.layout.legend_item, filteredSensors, filteredApps);
	}
	
	/**
	 * A position of -1 from the adapter means the series is not in the legend; with no adapter the
	 * answer is false.
	 */
	public boolean isLegendItem(MetricSeries sensor) {
		return (adapter != null && adapter.getPosition(sensor) != -1);
	}
	
	/**
	 * Synchronized together with addApplicationItem on this drawer, so a check and its add are not
	 * interleaved with another add; duplicates and persistent series are ignored.
	 */
	public synchronized void addItem(MetricSeries sensor) {
		if(adapter != null && !isLegendItem(sensor) && !sensor.isPersistent()) {
			adapter.add(sensor);
		}
	}
	
	public boolean isInApplicationList(MetricSeries sensor) {
		return adapter != null && adapter.indexOf(sensor) != -1;
	}

	public synchronized void addApplicationItem(MetricSeries sensor) {
		if(adapter != null && !isInApplicationList(sensor) && !sensor.isPersistent()) {
			adapter.addSensor(sensor);
		}
	}
	
	/**
	 * Both counts read 0 while there is no adapter instead of failing.
	 */
	public int getApplicationDatalineCount() {
		return adapter != null ? adapter.getSecondaryCount() : 0;
	}
	
	public int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wiring happens here because the legend_content child can be found only once the view has
		// children, and the flag keeps it from repeating on every layout.
		if(!initialized) {
			
			ListView content = (ListView) this.findViewById(R.id.legend_content);
			content.setAdapter(adapter);
			content.setOnItemClickListener(new LegendItemClickListener(this, content));
			initialized = true;
		}
		
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		ImageView handle = (ImageView) this.findViewById(R.id.legend_handle);
		int handleWidth = handle.getWidth();
		int handleHeight = handle.getHeight();
		int handleX = 0;
		int handleY = 0;
		if(isLeftAligned()) {
			handleX = 0;
		} else {
			// Right alignment puts the handle's right edge on the drawer's right edge, for example
			// width 300 and handle width 48 give handleX 252.
			handleX = width - handleWidth;
		}
		handle.layout(handleX, handleY, handleWidth + handleX, handleHeight + handleY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setColorDesignator(ColorSource colorDesignator) {
		if(adapter != null) {
			adapter.setColorScheme(colorDesignator);
		}
	}
}
