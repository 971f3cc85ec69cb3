/*
 * Holds one thermal reading as final fields: its index, its value, and the ThermalOverlay it
 * belongs to.
 */
package com.sysalix.trepn.userinterface.overlays;

class ThermalSample {

	final ThermalOverlay overlay;
	
	private final int index;
	private final float value;
	
	public ThermalSample(ThermalOverlay overlay, int index, float value) {
		this.overlay = overlay;
		this.index = index;
		this.value = value;
	}
	
	public int getIndex() {
		return index;
	}
	
	public float getValue() {
		return value;
	}
	
}
