/*
 * Describes one wifi lock by uid, name and holder names, reported as WIFILOCK. Holders is never
 * null because the constructor replaces null with an empty array.
 */
package com.sysalix.trepn.j.records;

public class WifilockRecord extends Record {
  private int uid;
  private final String name;
  private final String[] holders;

  public WifilockRecord(int uid, String name, String[] holders) {
    this.uid = uid;
    this.name = name;
    this.holders = holders == null ? new String[0] : holders;
  }

  public int getUid() {
    return this.uid;
  }

  public String getName() {
    return this.name;
  }

  public String[] getHolders() {
    return this.holders;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.WIFILOCK;
  }
}
