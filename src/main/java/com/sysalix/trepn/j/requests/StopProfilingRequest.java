/*
 * A field-free request reporting STOP_PROFILING, whose code is 7.
 */
package com.sysalix.trepn.j.requests;

public class StopProfilingRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.STOP_PROFILING;
  }
};
