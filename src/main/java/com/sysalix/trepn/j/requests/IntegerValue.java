/*
 * Integer payload for a SetGeneralPreferenceRequest; reporting INTEGER is what lets
 * getIntegerValue cast the payload to this class.
 */
package com.sysalix.trepn.j.requests;

import com.sysalix.trepn.protocol.ValueType;

class IntegerValue extends PreferenceValue {
  public final int value;
  
  public IntegerValue(SetGeneralPreferenceRequest owner, int value) {
    super(owner);
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  @Override
  public ValueType getValueType() {
    return ValueType.INTEGER;
  }
}
