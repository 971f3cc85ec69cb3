package com.sysalix.trepn.utilities.userinterface;

import android.view.GestureDetector;

/**
 * Gesture listener that also receives the start, movement and end of a two-finger gesture as pairs
 * of x positions.
 */
public abstract class ScaleListener extends GestureDetector.SimpleOnGestureListener {
	public abstract void onGestureStart(float xFirst, float xSecond);
	public abstract void onGestureChange(float xFirstStart, float xSecondStart, float xFirstLast, float xSecondLast);
	public abstract void onGestureEnd();
}
