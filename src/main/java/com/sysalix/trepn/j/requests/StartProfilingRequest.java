package com.sysalix.trepn.j.requests;

public class StartProfilingRequest extends Request {
  private final boolean flag;
  private final String tag;
  
  public StartProfilingRequest(boolean flag, String tag) {
    this.flag = flag;
    this.tag = tag;
  }
  
  public boolean getFlag() {
      return this.flag;
  }
  
  public String getTag() {
      // A null tag reads back as an empty string, so callers never get null here.
      return this.tag == null ? "" : this.tag;
  }

  @Override
  public CommandType getType() {
    return CommandType.START_PROFILING;
  }
};
