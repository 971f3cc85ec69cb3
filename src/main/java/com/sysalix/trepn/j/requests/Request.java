/*
 * Base of every request; subclasses supply only getType, and both the code and the query test
 * derive from it.
 */
package com.sysalix.trepn.j.requests;

public abstract class Request {
  public abstract CommandType getType();
  
  public int getCode() {
    return getType().getCode();
  }
  
  /**
   * True only for the three QUERY_ commands; every other type, UNKNOWN included, gives false.
   */
  public boolean isQuery() {
    CommandType type = getType();
    return (type == CommandType.QUERY_SENSORS ||
            type == CommandType.QUERY_TREPN_STATE ||
            type == CommandType.QUERY_TREPN_VERSION);
  }
}
