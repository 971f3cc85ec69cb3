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
    public List queryAllRange(long rangeStart, long rangeEnd, long maxSamples);
    public List queryRangeByType(long rangeStart, long rangeEnd, long maxSamples);

    // Retrieve the status
    public StatsHolder getStatus();

    public boolean isEmpty();

    public boolean saveStats(StatsHolder statsHolder);
    public boolean saveDeviceInfo(DeviceInfo deviceInfo);
    public boolean saveSession(ProfileSession session);
    /**
     * This overload stores the session together with a StatsHolder status.
     */
    public boolean saveSession(ProfileSession session, StatsHolder status);
    public boolean saveSamples(Sensor sensor, SampleArray samples);

    public boolean saveProcessInfo(Sensor sensor, ProcessInfoList processes);
    public boolean saveTask(Sensor sensor, TaskSample task);
    public boolean saveRangedEvent(Sensor sensor, RangedEvent event);

    // Get the current session
    public ProfileSession getSession();

    // Get the current device information
    public DeviceInfo getDeviceInfo();

    public void reset();

    /**
     * The listener is typed as AccessMode for both get and set.
     */
    public AccessMode getListener();

    public void setListener(AccessMode accessMode);

    /**
     * saveAll through replaceAll each take a whole list of session states.
     */
    public boolean saveAll(List sessionStateList);

    public List listAll();

    public boolean removeAll(List sessionStateList);

    public boolean updateAll(List sessionStateList);

    public boolean insertAll(List sessionStateList);

    public boolean replaceAll(List sessionStateList);

    boolean addAppSample(AppStats appStats, UsageSample sample);

    List listSensors();

    List listProfiles();

    List listDevices();

    List listStats();

    List listTasks();

    public void close();

}
