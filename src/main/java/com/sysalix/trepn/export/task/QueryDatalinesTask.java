package com.sysalix.trepn.export.task;

import com.sysalix.trepn.export.CommandStore;
import com.sysalix.trepn.export.QueryResult;
import com.sysalix.trepn.export.ResultStatus;
import com.sysalix.trepn.export.StorageManager;

import java.util.List;

public class QueryDatalinesTask extends Task {
  public QueryDatalinesTask(CommandStore store) {
    super(store);
  }

  @Override public TaskType getType() {
    return TaskType.QUERY_DATALINES;
  }

  /**
   * Posts series headers without points. Nothing is posted while the store's isOpen() gate is
   * false.
   */
  @Override public void execute() {
    if (getStore().isOpen()) {
      List lines = getStore().listAll();
      StorageManager.getCallbacks().notifyCallbacks(new QueryResult(ResultStatus.DATA, lines));
    }
  }
}
