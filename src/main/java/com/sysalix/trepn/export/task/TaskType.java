/*
 * Task kinds; declaration order is the fallback sort order in Task.compareWith.
 */
package com.sysalix.trepn.export.task;

public enum TaskType {
  QUERY_DATALINES,
  QUERY,
  QUERY_APPLICATION_DATALINES,
  QUERY_APPLICATION_DATA,
  INSERT,
}
