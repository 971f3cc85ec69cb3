package com.sysalix.trepn.j.requests;

public class SavePreferencesRequest extends Request {
  private final String name;
  private final boolean overwrite;
  private final boolean requireParent;
  
  /**
   * The name is kept as passed, including null; overwrite and requireParent are independent flags with no
   * default values.
   */
  public SavePreferencesRequest(String name, boolean overwrite, boolean requireParent) {
      this.name = name;
      this.overwrite = overwrite;
      this.requireParent = requireParent;
  }
  
  public String getName() {
      return this.name;
  }
  
  public boolean getOverwrite() {
      return this.overwrite;
  }
  
  public boolean getRequireParent() {
    return this.requireParent;
}

  @Override
  public CommandType getType() {
    return CommandType.SAVE_PREFERENCES;
  }
};
