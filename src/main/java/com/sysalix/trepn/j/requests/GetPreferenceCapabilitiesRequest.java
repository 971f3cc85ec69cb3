/*
 * A field-free request for GET_PREFERENCE_CAPABILITIES, which maps to code 16.
 */
package com.sysalix.trepn.j.requests;

public class GetPreferenceCapabilitiesRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.GET_PREFERENCE_CAPABILITIES;
  }
};
