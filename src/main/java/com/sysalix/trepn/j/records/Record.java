/*
 * Base of the record classes; each subclass names its kind through getRecordType so callers can
 * branch before casting.
 */
package com.sysalix.trepn.j.records;

public abstract class Record {
  public abstract RecordType getRecordType();
}
