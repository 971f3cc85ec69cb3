/*
 * Describes one wakelock by uid, name, count, tag and holder names, reported as WAKELOCK.
 */
package com.sysalix.trepn.j.records;

public class WakelockRecord extends Record {
  private int uid;
  private final String name;
  private final int count;
  private final String tag;
  private final String[] holders;

  public WakelockRecord(int uid, String name, int count, String tag, String[] holders) {
    this.uid = uid;
    this.name = name;
    this.count = count;
    this.tag = tag;
    // A null holders array becomes an empty one, so getHolders can be looped over without a null
    // check. For example, new WakelockRecord(1, "x", 0, "t", null).getHolders().length is 0.
    this.holders = holders == null ? new String[0] : holders;
  }

  public int getUid() {
    return this.uid;
  }

  public String getName() {
    return this.name;
  }

  public int getCount() {
    return this.count;
  }

  public String getTag() {
    return this.tag;
  }

  public String[] getHolders() {
    return this.holders;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.WAKELOCK;
  }
}
