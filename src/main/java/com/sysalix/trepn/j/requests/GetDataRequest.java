/*
 * A GET_DATA command holding four values set by the constructor. The fields are package-private
 * and not final, so code in the same package can change them after construction, though there is
 * no setter.
 */
package com.sysalix.trepn.j.requests;

/**
 * GET_DATA: the points of one sensor between two timestamps, every subsampling-th point.
 */
public class GetDataRequest extends Request {
  int sensorId;
  long startTime;
  long endTime;
  int subsampling;

  public GetDataRequest(int sensorId, long startTime, long endTime, int subsampling) {
    this.sensorId = sensorId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.subsampling = subsampling;
  }

  public int getSensorId() {
    return sensorId;
  }

  public long getStartTime() {
    return startTime;
  }

  @Override
  public CommandType getType() {
    return CommandType.GET_DATA;
  }

  public long getEndTime() {
    return endTime;
  }

  public int getSubsampling() {
    return subsampling;
  }
};
