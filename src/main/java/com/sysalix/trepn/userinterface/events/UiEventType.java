/*
 * States carried by UiEvent, which listeners switch on to react.
 */
package com.sysalix.trepn.userinterface.events;

public enum UiEventType
{
  INITIALIZING,  SENSORS_RECEIVED,  REFRESH,  CONNECTION_FAILED,  ERROR,  CONNECTION_SUCCESSFUL,  SHOW_MAIN_ACTIVITY;
  
  private UiEventType() {}
}
