/*
 * Base of the typed preference payloads; each one keeps the request it was built for and reports a
 * ValueType.
 */
package com.sysalix.trepn.j.requests;

import com.sysalix.trepn.protocol.ValueType;

abstract class PreferenceValue {
  final SetGeneralPreferenceRequest owner;
  
  PreferenceValue(SetGeneralPreferenceRequest owner) {
    this.owner = owner;
  }
  
  public abstract ValueType getValueType();
}
