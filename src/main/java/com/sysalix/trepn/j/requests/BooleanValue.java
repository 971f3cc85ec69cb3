/*
 * Boolean payload for a SetGeneralPreferenceRequest; reporting BOOLEAN is what lets
 * getBooleanValue cast the payload to this class.
 */
package com.sysalix.trepn.j.requests;

import com.sysalix.trepn.protocol.ValueType;

class BooleanValue extends PreferenceValue {
  public final boolean value;
  
  public BooleanValue(SetGeneralPreferenceRequest owner, boolean value) {
    super(owner);
    this.value = value;
  }

  public boolean getValue() {
    return this.value;
  }
  
  @Override
  public ValueType getValueType() {
    return ValueType.BOOLEAN;
  }
}
