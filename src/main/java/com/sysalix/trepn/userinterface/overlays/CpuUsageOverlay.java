/*
 * Lists the applications in the summary statistics' top-CPU list, labelling each one with its last
 * power value shown as a whole-number percentage.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;

public class CpuUsageOverlay extends ApplicationUsageOverlay {

	public CpuUsageOverlay(int id, Context context) {
		super(id, context);
	}
	
	public CpuUsageOverlay(int id, Context context, AttributeSet attrs) {
		super(id, context, attrs);
	}
	
	public CpuUsageOverlay(int id, Context context, AttributeSet attrs, int defStyle) {
		super(id, context, attrs, defStyle);
	}
	
	public CpuUsageOverlay(Context context) {
		super(context);
	}
	
	public CpuUsageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CpuUsageOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected String formatUsage(AppStats stats) {
		String usage = "";
		
		if (stats != null) {
			usage = new StringBuilder().append((int) stats.getLastPower()).append("%").toString();
		}
		
		return usage;		
	}
	
	@Override
	protected AppStats[] getApplications() {
		return ProfilingManager.getInstance().getStatsHolder().getSummaryStats().getTopCpu();		
	}
}
