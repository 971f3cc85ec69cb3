/*
 * A field-free request reporting GET_SESSION_ID, whose code is 21.
 */
package com.sysalix.trepn.j.requests;

public class GetSessionIdRequest extends Request {  
  @Override
  public CommandType getType() {
    return CommandType.GET_SESSION_ID;
  }
}
