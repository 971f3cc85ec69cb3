package com.sysalix.trepn.j.requests;

public class SavePreferencesRequest extends Request {
  private final String name;
  private final boolean shared;
  private final boolean flush;
  
  /**
   * The name is kept as passed, including null; shared and flush are independent flags with no
   * default values.
   */
  public SavePreferencesRequest(String name, boolean shared, boolean flush) {
      this.name = name;
      this.shared = shared;
      this.flush = flush;
  }
  
  public String getName() {
      return this.name;
  }
  
  public boolean getShared() {
      return this.shared;
  }
  
  public boolean getFlush() {
    return this.flush;
}

  @Override
  public CommandType getType() {
    return CommandType.SAVE_PREFERENCES;
  }
};
