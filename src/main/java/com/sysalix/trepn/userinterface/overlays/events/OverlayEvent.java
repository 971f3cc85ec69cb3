/*
 * Immutable pairing of an overlay id with an action; the one-argument constructor sets the id to
 * 0.
 */
package com.sysalix.trepn.userinterface.overlays.events;

public class OverlayEvent {

	private final int id;
	private final OverlayAction action;
	
	public OverlayEvent(int id, OverlayAction action) {
		this.id = id;
		this.action = action;
	}
	
	public OverlayEvent(OverlayAction action) {
		this.id = 0;
		this.action = action;	
	}
	
	public int getId() {
		return id;
	}

	public OverlayAction getAction() {
		return action;
	}
}
