/*
 * A field-free request reporting GET_APPLICATIONS, code 19; isQuery is false for it.
 */
package com.sysalix.trepn.j.requests;

public class GetApplicationsRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.GET_APPLICATIONS;
  }
}
