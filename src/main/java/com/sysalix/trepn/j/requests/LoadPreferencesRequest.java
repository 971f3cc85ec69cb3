/*
 * Carries a name, stored as passed including null, under LOAD_PREFERENCES, code 9.
 */
package com.sysalix.trepn.j.requests;

public class LoadPreferencesRequest extends Request {
  private final String name;
  
  public LoadPreferencesRequest(String name) {
      this.name = name;
  }
  
  public String getName() {
      return this.name;
  }

  @Override
  public CommandType getType() {
    return CommandType.LOAD_PREFERENCES;
  }
};
