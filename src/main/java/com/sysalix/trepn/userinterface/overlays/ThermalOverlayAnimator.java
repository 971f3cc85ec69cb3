package com.sysalix.trepn.userinterface.overlays;

class ThermalOverlayAnimator implements Runnable {

	final ThermalOverlay overlay;
	
	ThermalOverlayAnimator(ThermalOverlay overlay) {
		this.overlay = overlay;
	}
	
	/**
	 * Moves currentValue toward latestValue by at most changeStep per pass. It snaps to the target
	 * when within one step, then sleeps changeRate ms. It ends when its thread is interrupted.
	 */
	@Override
	public void run() {
		
		while(!Thread.currentThread().isInterrupted()) {
			if(Math.abs(overlay.latestValue - overlay.currentValue) <= overlay.changeStep) {
				overlay.currentValue = overlay.latestValue;
			} else if(overlay.latestValue < overlay.currentValue) {
				overlay.currentValue = overlay.currentValue - overlay.changeStep;
			} else {
				overlay.currentValue = overlay.currentValue + overlay.changeStep;
			}

			overlay.postInvalidate();
			
			try {
				Thread.sleep(overlay.changeRate);
			} catch(InterruptedException e) {
				return;
			}
		}
		
	}

}
