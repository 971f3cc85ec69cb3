/*
 * Sets one preference by id. The constructor chosen fixes the kind of value, and each typed getter
 * reads the value back only when that kind matches.
 */
package com.sysalix.trepn.j.requests;

import com.sysalix.trepn.protocol.ValueType;

public class SetGeneralPreferenceRequest extends Request {
  private final int prefId;
  private final PreferenceValue value;
  
  /**
   * With no value the payload is an UnknownValue, so getValueType reports UNKNOWN and all three
   * typed getters return their defaults.
   */
  public SetGeneralPreferenceRequest(int prefId) {
    this.prefId = prefId;
    this.value = new UnknownValue(this);
  }
  
  public SetGeneralPreferenceRequest(int prefId, int value) {
    this.prefId = prefId;
    this.value = new IntegerValue(this, value);
  }
  
  public SetGeneralPreferenceRequest(int prefId, String value) {
    this.prefId = prefId;
    this.value = new StringValue(this, value);
  }
  
  public SetGeneralPreferenceRequest(int prefId, boolean value) {
    this.prefId = prefId;
    this.value = new BooleanValue(this, value);
  }
  
  public int getPrefId() {
    return this.prefId;
  }
  
  public ValueType getValueType() {
    return this.value.getValueType();
  }

  @Override
  public CommandType getType() {
    return CommandType.SET_GENERAL_PREFERENCE;
  }
  
  /**
   * Each getter checks the ValueType before casting, so a mismatch returns a default instead of
   * throwing. For example, new SetGeneralPreferenceRequest(5, 7) gives getBooleanValue() false,
   * getIntegerValue() 7 and getStringValue() null.
   */
  public boolean getBooleanValue() {
    return this.value.getValueType() == ValueType.BOOLEAN ? ((BooleanValue)(this.value)).getValue() : false;
  }
  
  public int getIntegerValue() {
    return this.value.getValueType() == ValueType.INTEGER ? ((IntegerValue)(this.value)).getValue() : 0;
  }
  
  public String getStringValue() {
    return this.value.getValueType() == ValueType.STRING ? ((StringValue)(this.value)).getValue() : null;
  }
};
