package com.sysalix.trepn.utilities.common;

import android.graphics.Point;

/**
 * Location and size of a drawn shape, plus a caller-defined identifier.
 */
public interface ShapeInfo {
	/**
	 * Gets the shape's starting point.
	 * 
	 * @return The Shape's starting point
	 */
	public Point getLocation();
	
	/**
	 * Gets the shape's width
	 * 
	 * @return The shape's width
	 */
	public int getShapeWidth();
	
	/**
	 * Gets the shape's height
	 * 
	 * @return The shape's height
	 */
	public int getShapeHeight();
	
	/**
	 * Gets a custom shape id 
	 * 
	 * @return The shape's ID
	 */
	public int getShapeId();
}
