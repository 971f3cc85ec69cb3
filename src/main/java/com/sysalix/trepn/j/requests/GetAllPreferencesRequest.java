/*
 * A field-free request reporting GET_ALL_PREFERENCES, whose code is 15.
 */
package com.sysalix.trepn.j.requests;

public class GetAllPreferencesRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.GET_ALL_PREFERENCES;
  }
};
