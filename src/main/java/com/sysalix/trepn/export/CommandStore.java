package com.sysalix.trepn.export;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.statistics.StatsHolder;

import java.util.List;

/**
 * Storage behind the command layer: save methods report a boolean result, and list methods return
 * untyped Lists.
 */
public interface CommandStore {

    /**
     * Each query takes a start bound, an end bound and a maximum sample count, all as longs.
     */
    public List queryRange(long rangeStart, long rangeEnd, long maxSamples);
    public List getSensorLinesInRange(long rangeStart, long rangeEnd, long maxSamples);
    public List getApplicationStatisticsInRange(long rangeStart, long rangeEnd, long maxSamples);

    // Series headers only, without their points
    public List listAll();

    // Whole lines of each kind, for copying one store into another
    public List getSensorLines();
    public List getApplicationStatistics();
    public List getApplicationStateLines();
    public List getWakelockLines();
    public List getWifilockLines();

    public boolean saveSensorLines(List lines);
    public boolean saveApplicationStatistics(List lines);
    public boolean saveApplicationStateLines(List lines);
    public boolean saveWakelockLines(List lines);
    public boolean saveWifilockLines(List lines);

    public boolean saveDeviceInfo(DeviceInfo deviceInfo);
    public boolean saveMetadata(ProfileSession session);
    /**
     * This stores the tune-up kit counters of the session together with a StatsHolder status.
     */
    public boolean saveTuneupKitStatistics(ProfileSession session, StatsHolder status);
    public boolean saveStatistics(StatsHolder statsHolder);

    public boolean saveApplicationStatistic(AppStats appStats, UsageSample sample);
    public boolean saveSensorSession(Sensor sensor, RangedEvent event);
    public boolean saveApplicationStateSession(Sensor sensor, TaskSample task);
    public boolean saveWakelockSession(Sensor sensor, SampleArray samples);
    public boolean saveWifilockSession(Sensor sensor, ProcessInfoList processes);

    // Get the current session
    public ProfileSession loadMetadata();

    // Get the current device information
    public DeviceInfo loadDeviceInfo();

    // Retrieve the status
    public StatsHolder loadStatistics();

    public void open(AccessMode accessMode);

    public AccessMode getMode();

    /**
     * True while the store is open (or, for the sink, while a client is connected).
     */
    public boolean isOpen();

    public void reset();

    public void close();

}
