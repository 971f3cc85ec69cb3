/*
 * A field-free request reporting UNKNOWN, whose code is -1; isQuery treats it as not a query.
 */
package com.sysalix.trepn.j.requests;

public class UnknownRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.UNKNOWN;
  }
};
