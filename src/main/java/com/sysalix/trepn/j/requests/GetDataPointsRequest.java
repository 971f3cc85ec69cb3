/*
 * A field-free request reporting GET_DATA_POINTS, whose code is 20.
 */
package com.sysalix.trepn.j.requests;

public class GetDataPointsRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.GET_DATA_POINTS;
  }
};
