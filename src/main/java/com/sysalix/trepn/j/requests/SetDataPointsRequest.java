/*
 * Carries an int array of points under SET_DATA_POINTS, code 11; getPoints returns that same array
 * rather than a copy.
 */
package com.sysalix.trepn.j.requests;

public class SetDataPointsRequest extends Request {
  private final int[] points;
  
  public SetDataPointsRequest(int[] points) {
    this.points = points;
  }
  
  public int[] getPoints() {
    return this.points;
  }
  
  @Override
  public CommandType getType() {
    return CommandType.SET_DATA_POINTS;
  }
}
