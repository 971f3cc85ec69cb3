/*
 * Pairs an application id with its name, label and an Android Drawable icon, tagged APPLICATION
 * for code that dispatches on the Record type.
 */
package com.sysalix.trepn.j.records;

import android.graphics.drawable.Drawable;

public class ApplicationRecord extends Record {
  private final int appId;
  private final String name;
  private final String label;
  /**
   * Unlike the other fields, icon is not final, though nothing in this class reassigns it after
   * construction.
   */
  private Drawable icon;
  
  public ApplicationRecord(int appId, String name, String label, Drawable icon) {
    this.appId = appId;
    this.name = name;
    this.label = label;
    this.icon = icon;
  }
  
  public int getAppId() {
    return this.appId;
  }
  
  public String getName() {
    return this.name;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public Drawable getIcon() {
    return this.icon;
  }
  
  @Override
  public RecordType getRecordType() {
    return RecordType.APPLICATION;
  }
}
