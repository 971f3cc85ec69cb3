/*
 * Base of queued store operations. Each subclass names its TaskType and does its work in execute()
 * against the CommandStore given at construction, and instances sort through compareWith.
 */
package com.sysalix.trepn.export.task;

import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.export.CommandStore;

public abstract class Task implements Comparable {
  private CommandStore store;

  public Task(CommandStore store) {
    this.store = store;
  }

  public abstract TaskType getType();
  public abstract void execute();

  protected CommandStore getStore() {
    return store;
  }

  @Override
  public int compareTo(Object object) {
    Task that = (Task) object;
    return compareWith(that);
  }

  /**
   * Two inserts with records sort newest first: timestamps 200 against 100 give -1, so 200 goes
   * ahead, and equal times also give -1. Any other pair falls back to TaskType declaration order,
   * which puts queries before INSERT.
   */
  public int compareWith(Task that) {
    if (this instanceof InsertTask && that instanceof InsertTask) {
      InsertTask thisInsert = (InsertTask) this;
      InsertTask thatInsert = (InsertTask) that;
      TimedEvent thisRecord = thisInsert.getRecord();
      TimedEvent thatRecord = thatInsert.getRecord();
      if (thisRecord != null && thatRecord != null) {
        if (thisRecord.getTimestamp() < thatRecord.getTimestamp()) {
          return 1;
        } else {
          return -1;
        }
      }
    }
    return this.getType().compareTo(that.getType());
  }
}
