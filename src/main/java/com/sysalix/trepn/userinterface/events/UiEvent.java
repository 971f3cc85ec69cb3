/*
 * Pairs a UiEventType state with an optional payload; the one-argument constructor sets the
 * payload to null.
 */
package com.sysalix.trepn.userinterface.events;

public class UiEvent
{
  private Object payload;
  private UiEventType state;
  
  public UiEvent(UiEventType state)
  {
    setState(state);
    setPayload(null);
  }
  
  public UiEvent(UiEventType state, Object payload)
  {
    setState(state);
    setPayload(payload);
  }
  
  /**
   * Listeners such as AnalyzeRunActivity switch on this value.
   */
  public UiEventType getState()
  {
    return this.state;
  }
  
  public void setPayload(Object payload)
  {
    this.payload = payload;
  }
  
  public void setState(UiEventType state)
  {
    this.state = state;
  }
}
