/*
 * Lists the applications in the summary statistics' top-power list, labelling each one with its
 * total activity written as a byte size in decimal units.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;

import java.text.DecimalFormat;

public class MobileDataUsageOverlay extends ApplicationUsageOverlay {

	public MobileDataUsageOverlay(int id, Context context) {
		super(id, context);
	}
	
	public MobileDataUsageOverlay(int id, Context context, AttributeSet attrs) {
		super(id, context, attrs);
	}
	
	public MobileDataUsageOverlay(int id, Context context, AttributeSet attrs, int defStyle) {
		super(id, context, attrs, defStyle);
	}
	
	public MobileDataUsageOverlay(Context context) {
		super(context);
	}
	
	public MobileDataUsageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MobileDataUsageOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Uses powers of 1000, not 1024. Picks the largest unit not above the value, formats with
	 * exactly two decimals, then shortens long results. For example, 1,234,567 falls below m,
	 * giving 1.234567 and then "1.23 MB".
	 */
	private String formatBytes(long mobileBytes) {
		final long k = 1000;
		final long m = k * k;
		final long g = m * k;
		final long t = g * k;
		
		long dividend;
		double divisor;	
		String type;
		String usageOfType;
		
		if (mobileBytes < k) {
			dividend = mobileBytes;
			divisor = 1D;
			type = " B";
		} else if (mobileBytes < m) {
			dividend = mobileBytes;			
			divisor = k;
			type = " KB";
		} else if (mobileBytes < g) {
			dividend = mobileBytes;			
			divisor = m;	
			type = " MB";
		} else if (mobileBytes < t) {
			dividend = mobileBytes;			
			divisor = g;	
			type = " GB";
		} else if (mobileBytes < t * k) {
			dividend = mobileBytes;			
			divisor = t;	
			type = " TB";
		} else {
			dividend = 0;				
			divisor = t;		
			type = " B";
		}
		
		// DecimalFormat uses the default locale, so the decimal separator may be a comma.
		DecimalFormat f = new DecimalFormat();
		f.setMinimumFractionDigits(2);
		f.setMaximumFractionDigits(2);
		usageOfType = f.format(dividend / divisor);
		
		int len = usageOfType.length();
		// Keeps about three significant digits. A six-character result has three whole digits, so
		// "123.46" becomes "123". A five-character one has two, so "12.34" becomes "12.3".
		if (len > 5) {
			usageOfType = usageOfType.substring(0, 3);
		} else if (len == 5) {
			usageOfType = usageOfType.substring(0, 4);
		}
		
		return new StringBuilder().append(usageOfType).append(type).toString();
	}

	@Override
	protected String formatUsage(AppStats stats) {
		String usage = "";
		
		if (stats != null)
			usage = formatBytes(stats.getTotalActivity());

		return usage;		
	}
	
	@Override
	protected AppStats[] getApplications() {
		return ProfilingManager.getInstance().getStatsHolder().getSummaryStats().getTopPower();	
	}
}
