/*
 * Holds a time range and a window that are fixed at construction. When run on an open store, it
 * answers with the store's sampled series and its app usage series together in one DATA result.
 */
package com.sysalix.trepn.export.task;

import com.sysalix.trepn.export.CommandStore;
import com.sysalix.trepn.export.QueryResult;
import com.sysalix.trepn.export.ResultStatus;
import com.sysalix.trepn.export.StorageManager;

import java.util.List;

public class QueryTask extends Task {
  private long startTime;
  private long endTime;
  private long window;

  public QueryTask(CommandStore store, long startTime, long endTime, long window) {
    super(store);
    this.startTime = startTime;
    this.endTime = endTime;
    this.window = window;
  }

  @Override public TaskType getType() {
    return TaskType.QUERY;
  }

  /**
   * Posts nothing when the store's isOpen() gate is false. Ranged series are thinned by the
   * window itself, app series by getStep().
   */
  @Override public void execute() {
    if (getStore().isOpen()) {
      List lines = getStore().queryRange(getStartTime(), getEndTime(), getWindow());
      List appLines = getStore().getApplicationStatisticsInRange(getStartTime(), getEndTime(), getStep());
      StorageManager.getCallbacks().notifyCallbacks(new QueryResult(ResultStatus.DATA, lines, appLines));
    }
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public long getWindow() {
    return window;
  }

  /**
   * window/10 rounded toward zero and floored at 1, so the sampler's modulo never divides by zero.
   * Window 25 gives 2, while window 5, 0 or any negative value gives 1.
   */
  public long getStep() {
    return Math.max(window / 10, 1);
  }
}
