/*
 * Asks for data about one application between a start and end time, with an int data type. All
 * four values are stored as given and reported under GET_APPLICATION_DATA, code 18.
 */
package com.sysalix.trepn.j.requests;

public class GetApplicationDataRequest extends Request {
  int appId;
  long startTime;
  long endTime;
  int dataType;
  
  public GetApplicationDataRequest(int appId, long startTime, long endTime, int dataType) {
    this.appId = appId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.dataType = dataType;
  }
  
  public int getAppId() {
    return appId;
  }
  
  public long getStartTime() {
    return startTime;
  }

  @Override
  public CommandType getType() {
    return CommandType.GET_APPLICATION_DATA;
  }

  public long getEndTime() {
    return endTime;
  }

  public int getDataType() {
    return dataType;
  }
};
