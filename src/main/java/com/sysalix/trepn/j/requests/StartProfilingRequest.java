package com.sysalix.trepn.j.requests;

public class StartProfilingRequest extends Request {
  private final boolean allowCharger;
  private final String databaseName;
  
  public StartProfilingRequest(boolean allowCharger, String databaseName) {
    this.allowCharger = allowCharger;
    this.databaseName = databaseName;
  }
  
  public boolean getAllowCharger() {
      return this.allowCharger;
  }
  
  public String getDatabaseName() {
      // A null name reads back as an empty string, so callers never get null here.
      return this.databaseName == null ? "" : this.databaseName;
  }

  @Override
  public CommandType getType() {
    return CommandType.START_PROFILING;
  }
};
