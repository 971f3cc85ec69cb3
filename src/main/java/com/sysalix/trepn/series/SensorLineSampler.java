/*
 * Series of task samples that returns a thinned, ordered subset of its points inside a time range,
 * read under the series' read lock.
 */
package com.sysalix.trepn.series;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TaskSample;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SensorLineSampler extends RecordSeries {

  public SensorLineSampler(int id, String name, MetricType type, boolean persistent) {
    super(id, name, type, persistent);
  }

  /**
   * Keeps every step-th in-range point, counting from the first: times 10,20,30,40,50 with step 2
   * give 10,30,50. Returns null when endTime < begin.
   */
  public Set sample(long begin, long endTime, long step) {
    if (endTime >= begin) {
      Set sample = new TreeSet<>();
      lockRead();
      try {
        int datapoint = 0;
        Iterator iter = getLock().iterator();
        while (iter.hasNext()) {
          TaskSample current = (TaskSample) iter.next();
          long timestamp = current.getTimestamp();
          if (timestamp >= begin && timestamp <= endTime) {
            if (datapoint % step == 0 && current != null) {
              sample.add(current);
            }
            datapoint++;
          }
        }
      } finally {
        unlockRead();
      }
      return sample;
    }
    return null;
  }
}
