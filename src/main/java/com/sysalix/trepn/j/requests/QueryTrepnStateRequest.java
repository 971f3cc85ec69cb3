/*
 * A field-free QUERY_TREPN_STATE request, code 5; isQuery returns true for it.
 */
package com.sysalix.trepn.j.requests;

public class QueryTrepnStateRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.QUERY_TREPN_STATE;
  }
};
