/*
 * String payload for a SetGeneralPreferenceRequest. The string is kept as passed, so a null value
 * reads back as null from getStringValue.
 */
package com.sysalix.trepn.j.requests;

import com.sysalix.trepn.protocol.ValueType;

class StringValue extends PreferenceValue {
  public final String value;
  
  public StringValue(SetGeneralPreferenceRequest owner, String value) {
    super(owner);
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  @Override
  public ValueType getValueType() {
    return ValueType.STRING;
  }
}
