/*
 * Each request type carries the int code returned by Request.getCode. The known commands are
 * numbered 1 to 23 in declaration order, and UNKNOWN uses -1.
 */
package com.sysalix.trepn.j.requests;

public enum CommandType {
  CONNECT(1),
  DISCONNECT(2),
  QUERY_SENSORS(3),
  QUERY_TREPN_VERSION(4),
  QUERY_TREPN_STATE(5),
  START_PROFILING(6),
  STOP_PROFILING(7),
  SAVE_PREFERENCES(8),
  LOAD_PREFERENCES(9),
  SET_GENERAL_PREFERENCE(10),
  SET_DATA_POINTS(11),
  SET_OVERLAY_PREFERENCES(12),
  SET_OVERLAY_LOCATION(13),
  SET_ALL_PREFERENCES(14),
  GET_ALL_PREFERENCES(15),
  GET_PREFERENCE_CAPABILITIES(16),
  GET_DATA(17),
  GET_APPLICATION_DATA(18),
  GET_APPLICATIONS(19),
  GET_DATA_POINTS(20),
  GET_SESSION_ID(21),
  GET_WAKELOCKS(22),
  GET_WIFILOCKS(23),
  /**
   * Using -1 keeps UNKNOWN apart from every positive command code.
   */
  UNKNOWN(-1);
  
  private final int code;
  
  private CommandType(int code) {
    this.code = code;
  }
  
  public int getCode() {
    return this.code;
  }
}
