/*
 * A field-free request reporting GET_WIFILOCKS, whose code is 23.
 */
package com.sysalix.trepn.j.requests;

public class GetWifilocksRequest extends Request {  
  @Override
  public CommandType getType() {
    return CommandType.GET_WIFILOCKS;
  }
}
