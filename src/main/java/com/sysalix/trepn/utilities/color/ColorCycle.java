/*
 * Hands out chart colors one per call in a fixed repeating order, and black when the color list is
 * empty.
 */
package com.sysalix.trepn.utilities.color;

import android.graphics.Color;

import com.sysalix.trepn.utilities.TrepnUtils;

/**
 * Provides different colors which are cycled through in a sequence
 *
 */
public class ColorCycle implements ColorSource {
	
	private int index = 0;
	private int[] colors;
	
	public ColorCycle() {
		colors = TrepnUtils.getChartColors();
	}
	
	@Override
	public int nextColor() {
		if (colors.length == 0) {
			return Color.BLACK;
		}
		// Wraps back to the first color, so three colors give 0, 1, 2, 0.
		if (index < 0 || index >= colors.length) {
			index = 0;
		}
		int color = colors[index];
		++index;
		return color;
	}
}
