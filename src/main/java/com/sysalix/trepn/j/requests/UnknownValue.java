/*
 * Payload used when no value is supplied; because it reports UNKNOWN, every typed getter returns
 * its default.
 */
package com.sysalix.trepn.j.requests;

import com.sysalix.trepn.protocol.ValueType;

class UnknownValue extends PreferenceValue {
  UnknownValue(SetGeneralPreferenceRequest owner) {
    super(owner);
  }

  @Override
  public ValueType getValueType() {
    return ValueType.UNKNOWN;
  }
}
