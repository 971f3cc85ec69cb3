/*
 * Carries a java.io.File under SET_ALL_PREFERENCES, code 14. The file is held as given and is not
 * opened or checked here.
 */
package com.sysalix.trepn.j.requests;

import java.io.File;

public class SetAllPreferencesRequest extends Request {
  private final File file;
  
  public SetAllPreferencesRequest(File file) {
      this.file = file;
  }
  
  public File getFile() {
      return file;
  }

  @Override
  public CommandType getType() {
    return CommandType.SET_ALL_PREFERENCES;
  }
};
