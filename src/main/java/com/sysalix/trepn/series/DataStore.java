/*
 * Keeps sensor series in memory in five maps: ranged events, per-app usage samples, task samples,
 * sample arrays and process-info lists. Each save method passes its record to the matching
 * addSample overload. That overload creates a series the first time an id appears and, for ranged,
 * task and usage series, trims the oldest points when heap use runs high. Query methods read each
 * series under its read lock, thin its points to a range and step, and wrap them in MetricSeries.
 * Only the ranged map decides isOpen(); metadata, statistics and device info sit in plain fields
 * that close() leaves alone.
 */
package com.sysalix.trepn.series;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.CommandStore;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataStore implements CommandStore {
  private static final String logTag = DataStore.class.getSimpleName();

  // In-memory series, keyed by sensor id
  private ConcurrentHashMap lines;
  /**
   * Usage-sample series keyed by the AppStats getLock() value, filled only through
   * saveApplicationStatistic.
   */
  private ConcurrentHashMap appLines;
  /**
   * TaskSample series, reached through getStateLines() and filled by the TaskSample addSample
   * overload.
   */
  private ConcurrentHashMap sensorLines;
  /**
   * SampleArray series, filled by saveWakelockSession and saveWakelockLines.
   */
  private ConcurrentHashMap dataLines;
  /**
   * ProcessInfoList series, filled by saveWifilockSession and saveWifilockLines.
   */
  private ConcurrentHashMap appDataLines;

  // Current access mode
  private AccessMode mode = AccessMode.READ;

  // Owner and metadata
  private ProfileSession backend;
  /**
   * Set by saveStatistics or by the first saveTuneupKitStatistics call; later tuneup calls only
   * copy time stats into it.
   */
  private StatsHolder session;
  /**
   * Held from saveDeviceInfo; close() and reset() do not clear it.
   */
  private DeviceInfo sink;

  /**
   * Returns the ranged series whose first point has the smallest timestamp, or null when the map
   * is empty or every series is empty. Each head is peeked under that series' read lock. Heads at
   * 500, 300 and an empty series select the one at 300. On a tie, the series met first in map
   * iteration order is kept, because the test is a strict <.
   */
  private ProcessSeries findEarliestLine() {
    long earliest = Long.MAX_VALUE;
    ProcessSeries result = null;
    for (Iterator<ProcessSeries> iter = getLines().values().iterator(); iter.hasNext();) {
      ProcessSeries line = iter.next();
      // ts starts at the running minimum, so earliest changes only when a strictly earlier head
      // turns up.
      long ts = earliest;
      line.lockRead();
        RangedEvent current = (RangedEvent) line.getLock().peekFirst();
        if (current != null) {
          long localTs = current.getTimestamp();
          if (localTs < earliest) {
            result = line;
            ts = localTs;
          }
        }
      line.unlockRead();
      earliest = ts;
    }
    return result;
  }

  /**
   * Same head scan as findEarliestLine over the usage-sample series. It feeds the trimming in
   * saveApplicationStatistic.
   */
  private AppLineSampler findEarliestAppLine() {
    long earliest = Long.MAX_VALUE;
    AppLineSampler result = null;
    for (Iterator<AppLineSampler> iter = getAppLines().values().iterator(); iter.hasNext();) {
      AppLineSampler line = iter.next();
      long ts = earliest;
      line.lockRead();
        UsageSample current = (UsageSample) line.getLock().peekFirst();
        if (current != null) {
          long localTs = current.getTimestamp();
          if (localTs < earliest) {
            result = line;
            ts = localTs;
          }
        }
      line.unlockRead();
      earliest = ts;
    }
    return result;
  }

  /**
   * Same head scan over the TaskSample series. It feeds the trimming in the TaskSample addSample
   * overload.
   */
  private SensorLineSampler findEarliestSensorLine() {
    long earliest = Long.MAX_VALUE;
    SensorLineSampler result = null;
    for (Iterator<SensorLineSampler> iter = getStateLines().values().iterator(); iter.hasNext();) {
      SensorLineSampler line = iter.next();
      long ts = earliest;
      line.lockRead();
        TaskSample current = (TaskSample) line.getLock().peekFirst();
        if (current != null) {
          long localTs = current.getTimestamp();
          if (localTs < earliest) {
            result = line;
            ts = localTs;
          }
        }
      line.unlockRead();
      earliest = ts;
    }
    return result;
  }

  /**
   * After close() nulls the map, calling this recreates it, which also makes isOpen() true again.
   */
  private ConcurrentHashMap getLines() {
    if (lines == null) {
      lines = new ConcurrentHashMap<>();
    }
    return lines;
  }

  /**
   * Created on first use. Unlike the ranged map, none of the four lazily built maps is dropped by
   * close() or reset().
   */
  private ConcurrentHashMap getAppLines() {
    if (appLines == null) {
      appLines = new ConcurrentHashMap<>();
    }
    return appLines;
  }

  private ConcurrentHashMap getStateLines() {
    if (sensorLines == null) {
      sensorLines = new ConcurrentHashMap<>();
    }
    return sensorLines;
  }

  private ConcurrentHashMap getDataLines() {
    if (dataLines == null) {
      dataLines = new ConcurrentHashMap<>();
    }
    return dataLines;
  }

  private ConcurrentHashMap getAppDataLines() {
    if (appDataLines == null) {
      appDataLines = new ConcurrentHashMap<>();
    }
    return appDataLines;
  }

  @Override
  public List queryRange(long start, long end, long window) {
    LinkedList response = new LinkedList<>();

    // Select ranged event data
    Iterator<ProcessSeries> iter1 = getLines().values().iterator();
    while (iter1.hasNext()) {
      ProcessSeries current = iter1.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList(current.selectSpaced(start, end, window));
      current.unlockRead();
      MetricSeries result = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      response.add(result);
    }

    // Select application state data
    Iterator<SensorLineSampler> iter2 = getStateLines().values().iterator();
    while (iter2.hasNext()) {
      SensorLineSampler current = iter2.next();
      current.lockRead();
        int seriesId = current.getId();
        // Task series take window as their keep-every-nth step, while the other three kinds pass
        // window to selectSpaced.
        LinkedList tmp = new LinkedList(current.sample(start, end, window));
      current.unlockRead();
      MetricSeries result = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      response.add(result);
    }

    // Select wakelock data
    Iterator<PackageSeries> iter3 = getDataLines().values().iterator();
    while (iter3.hasNext()) {
      PackageSeries current = iter3.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList(current.selectSpaced(start, end, window));
      current.unlockRead();
      MetricSeries result = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      response.add(result);
    }

    // Select wifilock data
    Iterator<ComponentSeries> iter4 = getAppDataLines().values().iterator();
    while (iter4.hasNext()) {
      ComponentSeries current = iter4.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList(current.selectSpaced(start, end, window));
      current.unlockRead();
      MetricSeries result = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      response.add(result);
    }

    return response;
  }

  @Override
  public List listAll() {
    LinkedList response = new LinkedList<>();

    // Series headers only, without their points
    Iterator<ProcessSeries> iter1 = getLines().values().iterator();
    while (iter1.hasNext()) {
      ProcessSeries current = iter1.next();
      current.lockRead();
        int seriesId = current.getId();
      current.unlockRead();
      response.add(new MetricSeries(seriesId, current.getName(), current.getType(), current.isPersistent()));
    }

    Iterator<SensorLineSampler> iter2 = getStateLines().values().iterator();
    while (iter2.hasNext()) {
      SensorLineSampler current = iter2.next();
      current.lockRead();
        int seriesId = current.getId();
      current.unlockRead();
      response.add(new MetricSeries(seriesId, current.getName(), current.getType(), current.isPersistent()));
    }

    Iterator<PackageSeries> iter3 = getDataLines().values().iterator();
    while (iter3.hasNext()) {
      PackageSeries current = iter3.next();
      current.lockRead();
        int seriesId = current.getId();
      current.unlockRead();
      response.add(new MetricSeries(seriesId, current.getName(), current.getType(), current.isPersistent()));
    }

    Iterator<ComponentSeries> iter4 = getAppDataLines().values().iterator();
    while (iter4.hasNext()) {
      ComponentSeries current = iter4.next();
      current.lockRead();
        int seriesId = current.getId();
      current.unlockRead();
      response.add(new MetricSeries(seriesId, current.getName(), current.getType(), current.isPersistent()));
    }

    return response;
  }

  @Override
  public List getSensorLines() {
    // Full time range with window 1 over the ranged series only.
    return getSensorLinesInRange(0, Long.MAX_VALUE, 1);
  }

  @Override
  public List getApplicationStatistics() {
    // Step 1 keeps every usage point with timestamp >= 0, so points with negative timestamps are
    // dropped.
    return getApplicationStatisticsInRange(0, Long.MAX_VALUE, 1);
  }

  /**
   * Sample-array series only, thinned by selectSpaced with the given window.
   */
  public List queryDataRange(long begin, long endTime, long window) {
    LinkedList result = new LinkedList<>();
    Iterator<PackageSeries> iter = getDataLines().values().iterator();
    while (iter.hasNext()) {
      PackageSeries current = iter.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList<>(current.selectSpaced(begin, endTime, window));
      current.unlockRead();
      MetricSeries series = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      result.add(series);
    }
    return result;
  }

  /**
   * Process-info series only, thinned by selectSpaced with the given window.
   */
  public List queryAppDataRange(long begin, long endTime, long window) {
    LinkedList result = new LinkedList<>();
    Iterator<ComponentSeries> iter = getAppDataLines().values().iterator();
    while (iter.hasNext()) {
      ComponentSeries current = iter.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList<>(current.selectSpaced(begin, endTime, window));
      current.unlockRead();
      MetricSeries series = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      result.add(series);
    }
    return result;
  }

  /**
   * Task series only. window is the modulo step in SensorLineSampler.sample, so it must be
   * non-zero, and endTime must be >= begin. Otherwise sample() returns null and the LinkedList
   * copy throws NullPointerException.
   */
  public List querySensorRange(long begin, long endTime, long window) {
    LinkedList result = new LinkedList<>();
    Iterator<SensorLineSampler> iter = getStateLines().values().iterator();
    while (iter.hasNext()) {
      SensorLineSampler current = iter.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList<>(current.sample(begin, endTime, window));
      current.unlockRead();
      MetricSeries series = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      result.add(series);
    }
    return result;
  }

  @Override
  public List getSensorLinesInRange(long begin, long endTime, long window) {
    LinkedList result = new LinkedList<>();
    Iterator<ProcessSeries> iter = getLines().values().iterator();
    while (iter.hasNext()) {
      ProcessSeries current = iter.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList<>(current.selectSpaced(begin, endTime, window));
      current.unlockRead();
      MetricSeries series = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      result.add(series);
    }
    return result;
  }

  @Override
  public List getApplicationStatisticsInRange(long begin, long endTime, long window) {
    LinkedList result = new LinkedList<>();
    Iterator<AppLineSampler> iter = getAppLines().values().iterator();
    while (iter.hasNext()) {
      AppLineSampler current = iter.next();
      current.lockRead();
        int seriesId = current.getId();
        LinkedList tmp = new LinkedList<>(current.sample(begin, endTime, window));
      current.unlockRead();
      MetricSeries series = new MetricSeries(seriesId, current.getName(), current.getType(), tmp, current.isPersistent());
      result.add(series);
    }
    return result;
  }

  @Override
  public List getWakelockLines() {
    // Every sample-array series over the whole time range, with window 1.
    return queryDataRange(0, Long.MAX_VALUE, 1);
  }

  @Override
  public List getWifilockLines() {
    // Every process-info series over the whole time range, with window 1.
    return queryAppDataRange(0, Long.MAX_VALUE, 1);
  }

  @Override
  public List getApplicationStateLines() {
    // Every task series over the whole time range. Step 1 keeps each point with timestamp >= 0.
    return querySensorRange(0, Long.MAX_VALUE, 1);
  }

  @Override
  public void close() {
    lines = null;
  }

  @Override
  public void reset() {
    close();
  }

  /**
   * True while the ranged map exists, that is after open or any getLines() call. False
   * after close().
   */
  @Override
  public boolean isOpen() {
    return lines != null;
  }

  @Override
  public void open(AccessMode mode) {
    lines = new ConcurrentHashMap<>();
    this.mode = mode;
  }

  @Override
  public AccessMode getMode() {
    return mode;
  }

  /**
   * Returns false only for a null sample. Otherwise it creates the series on the first sight of
   * its id and appends, with no heap-based trimming for this kind.
   */
  public boolean addSample(int seriesId, String seriesName, MetricType type, boolean persistent,
      SampleArray sample) {
    if (sample == null) {
      return false;
    }

    PackageSeries series = (PackageSeries) getDataLines().get(seriesId);
    if (series == null) {
      if (TrepnLog.isBenchmarkEnabled()) {
        TrepnLog.logDebugFormatted(logTag, "Creating new dataline for sensor %d.", seriesId);
      }
      series = new PackageSeries(seriesId, seriesName, type, persistent);
      getDataLines().put(seriesId, series);
    }

    series.addEntry(sample);
    return true;
  }

  /**
   * Same create-then-append path for process-info samples, also without heap-based trimming.
   */
  public boolean addSample(int seriesId, String seriesName, MetricType type,
      boolean persistent, ProcessInfoList sample) {
    if (sample == null) {
      return false;
    }

    ComponentSeries series = (ComponentSeries) getAppDataLines().get(seriesId);
    if (series == null) {
      if (TrepnLog.isBenchmarkEnabled()) {
        TrepnLog.logDebugFormatted(logTag, "Creating new dataline for sensor %d.", seriesId);
      }
      series = new ComponentSeries(seriesId, seriesName, type, persistent);
      getAppDataLines().put(seriesId, series);
    }

    series.addEntry(sample);
    return true;
  }

  /**
   * Returns false for a null sample. Otherwise it creates the series if needed, trims by heap
   * pressure, then appends.
   */
  public boolean addSample(int seriesId, String seriesName, MetricType type, boolean persistent,
      TaskSample sample) {
    if (sample == null) {
      return false;
    }

    SensorLineSampler series = (SensorLineSampler) getStateLines().get(seriesId);
    if (series == null) {
      if (TrepnLog.isBenchmarkEnabled()) {
        TrepnLog.logDebugFormatted(logTag, "Creating new dataline for sensor %d.", seriesId);
      }
      series = new SensorLineSampler(seriesId, seriesName, type, persistent);
      getStateLines().put(seriesId, series);
    }

    // The heap ratio picks the trim. At 0.5 or above, up to 10 head points leave the task series
    // with the earliest head; at 0.45 up to 0.5, one point leaves. For example, 0.47 removes one
    // point, and 0.6 with a four-point head series removes all four. Trimming runs before the
    // append, and the trimmed series may be the one being appended to.
    double memory = TrepnUtils.getHeapUsageRatio();
    if (memory >= 0.5) {
      SensorLineSampler oldest = findEarliestSensorLine();
      if (oldest != null) {
        // Remove up to 10 elements
        int pointsRemoved = 0;
        oldest.lockWrite();
          LinkedList lock = oldest.getLock();
          // Capping at the list size stops the loop from polling past an emptied list.
          int removeMax = Math.min(lock.size(), 10);
          while (pointsRemoved < removeMax) {
            if (lock.size() > 0) {
              lock.pollFirst();
            }
            pointsRemoved++;
          }
        oldest.unlockWrite();
      }
    } else if (memory >= 0.45) {
      SensorLineSampler oldest = findEarliestSensorLine();
      if (oldest != null) {
        // Remove just one item
        oldest.lockWrite();
          LinkedList lock = oldest.getLock();
          if (lock.size() > 0) {
            lock.pollFirst();
          }
        oldest.unlockWrite();
      }
    }

    series.addEntry(sample);
    return true;
  }

  /**
   * Ranged counterpart of the TaskSample overload. It uses the same create, trim-by-heap-ratio,
   * then append order, with the earliest-head search over ranged series.
   */
  public boolean addSample(int seriesId, String seriesName, MetricType type, boolean persistent,
      RangedEvent sample) {
    if (sample == null) {
      return false;
    }

    ProcessSeries series = (ProcessSeries) getLines().get(seriesId);
    if (series == null) {
      if (TrepnLog.isBenchmarkEnabled()) {
        TrepnLog.logDebugFormatted(logTag, "Creating new dataline for sensor %d.", seriesId);
      }
      series = new ProcessSeries(seriesId, seriesName, type, persistent);
      getLines().put(seriesId, series);
    }

    // Same 0.5 and 0.45 heap thresholds, here applied to whichever ranged series has the earliest
    // first point.
    double memory = TrepnUtils.getHeapUsageRatio();
    if (memory >= 0.5) {
      ProcessSeries oldest = findEarliestLine();
      if (oldest != null) {
        // Remove up to 10 elements
        int pointsRemoved = 0;
        oldest.lockWrite();
          LinkedList lock = oldest.getLock();
          int removeMax = Math.min(lock.size(), 10);
          while (pointsRemoved < removeMax) {
            if (lock.size() > 0) {
              lock.pollFirst();
            }
            pointsRemoved++;
          }
        oldest.unlockWrite();
      }
    } else if (memory >= 0.45) {
      ProcessSeries oldest = findEarliestLine();
      if (oldest != null) {
        // Remove just one item
        oldest.lockWrite();
          LinkedList lock = oldest.getLock();
          if (lock.size() > 0) {
            lock.pollFirst();
          }
        oldest.unlockWrite();
      }
    }

    series.addEntry(sample);
    return true;
  }

  @Override
  public boolean saveStatistics(StatsHolder session) {
    this.session = session;
    return true;
  }

  @Override
  public boolean saveDeviceInfo(DeviceInfo sink) {
    if (sink == null) {
      return false;
    }
    this.sink = sink;
    return true;
  }

  @Override
  public boolean saveMetadata(ProfileSession backend) {
    if (backend == null) {
      return false;
    }
    this.backend = backend;
    return true;
  }

  @Override
  public boolean saveTuneupKitStatistics(ProfileSession backend, StatsHolder session) {
    if (session == null) {
      return false;
    }
    if (this.session == null) {
      this.session = session;
    } else {
      this.session.setTimeStats(session.getTimeStats());
    }
    return true;
  }

  @Override
  public boolean saveApplicationStatistic(AppStats descriptor, UsageSample sample) {
    if (sample == null) {
      return false;
    }

    if (descriptor == null) {
      return false;
    }

    int uid = descriptor.getLock();
    AppLineSampler series = (AppLineSampler) getAppLines().get(uid);
    if (series == null) {
      if (TrepnLog.isBenchmarkEnabled()) {
        TrepnLog.logDebugFormatted(logTag, "Creating new dataline for sensor %d.", descriptor.getLock());
      }
      series = new AppLineSampler(descriptor.getLock(), descriptor.getLabel(), MetricType.APPLICATION, true);
      getAppLines().put(uid, series);
    }

    double memory = TrepnUtils.getHeapUsageRatio();
    if (memory >= 0.5) {
      AppLineSampler oldest = findEarliestAppLine();
      if (oldest != null) {
        // Remove up to 10 elements
        int pointsRemoved = 0;
        oldest.lockWrite();
          LinkedList lock = oldest.getLock();
          int removeMax = Math.min(lock.size(), 10);
          while (pointsRemoved < removeMax) {
            if (lock.size() > 0) {
              lock.pollFirst();
            }
            pointsRemoved++;
          }
        oldest.unlockWrite();
      }
    } else if (memory >= 0.45) {
      AppLineSampler oldest = findEarliestAppLine();
      if (oldest != null) {
        // Remove just one item
        oldest.lockWrite();
          LinkedList lock = oldest.getLock();
          if (lock.size() > 0) {
            lock.pollFirst();
          }
        oldest.unlockWrite();
      }
    }

    series.addEntry(sample);
    return true;
  }

  @Override
  public ProfileSession loadMetadata() {
    return backend;
  }

  @Override
  public StatsHolder loadStatistics() {
    return session;
  }

  @Override
  public DeviceInfo loadDeviceInfo() {
    return sink;
  }

  @Override
  public boolean saveApplicationStatistics(List lines) {
    if (lines == null) {
      return false;
    }

    for (Iterator<MetricSeries> iter1 = lines.iterator(); iter1.hasNext();) {
      MetricSeries result = iter1.next();
      int seriesId = result.getSeriesId();
      String seriesName = result.getName();

      AppStats descriptor = new AppStats(seriesId, seriesName);
      for (Iterator<UsageSample> iter2 = result.getLock().iterator(); iter2.hasNext();) {
        UsageSample sample = iter2.next();
        saveApplicationStatistic(descriptor, sample);
      }
    }

    return true;
  }

  @Override
  public boolean saveWifilockLines(List lines) {
    if (lines == null) {
      return false;
    }

    for (Iterator<MetricSeries> iter1 = lines.iterator(); iter1.hasNext();) {
      MetricSeries result = iter1.next();
      int seriesId = result.getSeriesId();
      String seriesName = result.getName();
      MetricType type = result.getType();
      boolean persistent = result.isPersistent();

      for (Iterator<ProcessInfoList> iter2 = result.getLock().iterator(); iter2.hasNext();) {
        ProcessInfoList sample = iter2.next();
        addSample(seriesId, seriesName, type, persistent, sample);
      }
    }

    return true;
  }

  @Override
  public boolean saveWakelockLines(List lines) {
    if (lines == null) {
      return false;
    }

    for (Iterator<MetricSeries> iter1 = lines.iterator(); iter1.hasNext();) {
      MetricSeries result = iter1.next();
      int seriesId = result.getSeriesId();
      String seriesName = result.getName();
      MetricType type = result.getType();
      boolean persistent = result.isPersistent();

      for (Iterator<SampleArray> iter2 = result.getLock().iterator(); iter2.hasNext();) {
        SampleArray sample = iter2.next();
        addSample(seriesId, seriesName, type, persistent, sample);
      }
    }

    return true;
  }

  @Override
  public boolean saveApplicationStateLines(List lines) {
    if (lines == null) {
      return false;
    }

    for (Iterator<MetricSeries> iter1 = lines.iterator(); iter1.hasNext();) {
      MetricSeries result = iter1.next();
      int seriesId = result.getSeriesId();
      String seriesName = result.getName();
      MetricType type = result.getType();
      boolean persistent = result.isPersistent();

      for (Iterator<TaskSample> iter2 = result.getLock().iterator(); iter2.hasNext();) {
        TaskSample sample = iter2.next();
        addSample(seriesId, seriesName, type, persistent, sample);
      }
    }

    return true;
  }

  @Override
  public boolean saveSensorLines(List lines) {
    if (lines == null) {
      return false;
    }

    for (Iterator<MetricSeries> iter1 = lines.iterator(); iter1.hasNext();) {
      MetricSeries result = iter1.next();
      int seriesId = result.getSeriesId();
      String seriesName = result.getName();
      MetricType type = result.getType();
      boolean persistent = result.isPersistent();

      for (Iterator<RangedEvent> iter2 = result.getLock().iterator(); iter2.hasNext();) {
        RangedEvent sample = iter2.next();
        addSample(seriesId, seriesName, type, persistent, sample);
      }
    }

    return true;
  }

  @Override
  public boolean saveWakelockSession(Sensor data, SampleArray sample) {
    if (data == null) {
      return false;
    }

    return addSample(data.getSensorId(),
        data.getSensorName(),
        data.getMetricType(),
        data.isPersistent(),
        sample);
  }

  @Override
  public boolean saveApplicationStateSession(Sensor data, TaskSample sample) {
    if (data == null) {
      return false;
    }

    return addSample(data.getSensorId(),
        data.getSensorName(),
        data.getMetricType(),
        data.isPersistent(),
        sample);
  }

  @Override
  public boolean saveWifilockSession(Sensor data, ProcessInfoList sample) {
    if (data == null) {
      return false;
    }

    return addSample(data.getSensorId(),
        data.getSensorName(),
        data.getMetricType(),
        data.isPersistent(),
        sample);
  }

  @Override
  public boolean saveSensorSession(Sensor data, RangedEvent sample) {
    if (data == null) {
      return false;
    }

    return addSample(data.getSensorId(),
        data.getSensorName(),
        data.getMetricType(),
        data.isPersistent(),
        sample);
  }
}
