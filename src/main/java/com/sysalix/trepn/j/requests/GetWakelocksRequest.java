/*
 * A field-free request reporting GET_WAKELOCKS, whose code is 22.
 */
package com.sysalix.trepn.j.requests;

public class GetWakelocksRequest extends Request {  
  @Override
  public CommandType getType() {
    return CommandType.GET_WAKELOCKS;
  }
}
