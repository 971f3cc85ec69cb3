/*
 * CPU governor choices, each with the int code that GovernorRequest sends.
 */
package com.sysalix.trepn.cpu;

public enum GovernorMode
{ ONDEMAND(0),  PERFORMANCE(1),  USERSPACE(2);
 
  private final int value;
  private GovernorMode(int value) { this.value = value; }
  
 
  public int getValue() { return value; }
}
