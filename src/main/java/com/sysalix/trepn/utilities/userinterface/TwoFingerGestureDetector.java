/*
 * Turns touches with two or more pointers into start, change and end calls on a ScaleListener,
 * passing the two x positions in left-to-right order. Other events go to the normal gesture
 * detector after any running gesture is ended.
 */
package com.sysalix.trepn.utilities.userinterface;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TwoFingerGestureDetector extends GestureDetector {

	private boolean tracking = false;
	private boolean swapped = false;
	private float lastFirst;
	private float lastSecond;

	private final ScaleListener listener;

	public TwoFingerGestureDetector(Context context, ScaleListener listener) {
		super(context, listener);
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && event.getAction() != MotionEvent.ACTION_POINTER_2_UP) {
			float xLeft = event.getX(0);
			float xRight = event.getX(1);

			// This flag is true when pointer 0 starts on the left or level with pointer 1. Change
			// calls are sent only while that order matches the one saved at the start, so crossing
			// the fingers pauses updates.
			boolean tempSwapped = true;
			if (xLeft > xRight) {
				float temp = xLeft;
				xLeft = xRight;
				xRight = temp;
				tempSwapped = false;
			}

			if (tracking) {
				if (swapped == tempSwapped) {
					listener.onGestureChange(xLeft, xRight, lastFirst, lastSecond);
				}
			} else {
				swapped = tempSwapped;
				listener.onGestureStart(xLeft, xRight);
				tracking = true;
			}

			lastFirst = xLeft;
			lastSecond = xRight;
		} else {
			if (tracking) {
				listener.onGestureEnd();
				tracking = false;
			}
			super.onTouchEvent(event);
		}

		return true;
	}
}
