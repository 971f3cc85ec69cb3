/*
 * Supplies a color value each time nextColor is called.
 */
package com.sysalix.trepn.utilities.color;

public interface ColorSource {
	public int nextColor();
}
