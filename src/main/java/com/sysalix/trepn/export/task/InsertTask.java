/*
 * Carries one sensor and one timed record to the store as a queued insert. execute() tests the
 * record's kind flags in a fixed order, casts the record to the matching subtype and calls the
 * store's save method for that kind. System-wide usage samples are keyed by the sensor's
 * descriptor rather than the sensor itself. After routing, the pair is reported to the
 * StorageManager callbacks. Order among queued tasks comes from Task.compareWith, which sorts
 * inserts by record timestamp.
 */
package com.sysalix.trepn.export.task;

import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.UidStatsMonitor;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.export.CommandStore;
import com.sysalix.trepn.export.StorageManager;

public class InsertTask extends Task implements Comparable {
  final int limit = 5000;
  static int insertCount = 0;
  static long lastInsertTime = 0;

  private Sensor sensorData;
  private TimedEvent record;

  public InsertTask(CommandStore store, Sensor sensorData, TimedEvent record) {
    super(store);
    this.sensorData = sensorData;
    this.record = record;
  }

  @Override public TaskType getType() {
    return TaskType.INSERT;
  }

  /**
   * Does nothing unless the sensor and the record are non-null and the store's isOpen() gate is
   * true. In DataStore that gate is true once open has run and close() has not.
   */
  @Override public void execute() {
    Sensor sensor = getSensorData();
    if (sensor != null) {
      // Route the record to the store by its kind
      TimedEvent record = getRecord();
      if (record != null && getStore().isOpen()) {
        // The first true flag wins, so a record with several flags goes to the earliest branch.
        // Each cast relies on that flag matching the record's concrete type.
        if (record.isPersistent()) {
          RangedEvent cast = (RangedEvent) record;
          getStore().saveSensorSession(sensor, cast);
        } else if (record.isSpanning()) {
          TaskSample cast = (TaskSample) record;
          getStore().saveApplicationStateSession(sensor, cast);
        } else if (record.isAggregated()) {
          SampleArray cast = (SampleArray) record;
          getStore().saveWakelockSession(sensor, cast);
        } else if (record.isFlagged()) {
          ProcessInfoList cast = (ProcessInfoList) record;
          getStore().saveWifilockSession(sensor, cast);
        } else if (record.isSystemWide()) {
          UsageSample cast = (UsageSample) record;
          // Usage samples are stored only for an enabled, available sensor, which must also be a
          // UidStatsMonitor. Its descriptor selects the per-app series.
          if (sensor.isEnabled() && ((AbstractSensor) sensor).isAvailable()) {
            UidStatsMonitor monitor = (UidStatsMonitor) sensor;
            getStore().saveApplicationStatistic(monitor.getDescriptor(), cast);
          }
        }
        // Runs for every record that passes the gate, even when no branch matched or the usage
        // sample was skipped.
        StorageManager.getCallbacks().storePoint(getSensorData(), getRecord());
      }
    }
  }

  public Sensor getSensorData() {
    return sensorData;
  }

  public TimedEvent getRecord() {
    return record;
  }
}
