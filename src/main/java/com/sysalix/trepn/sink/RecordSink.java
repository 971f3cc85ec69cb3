/*
 * Turns each save call into records enqueued on the connection that ConnectionManager currently
 * holds, looking that connection up on every call. Without a connection, the forwarding methods
 * send nothing and return false. Three maps remember which apps, ProfileEntry ids and ProcessInfo
 * ids have already been described, so a descriptive record is sent once per key before the point
 * records that refer to it. close and reset clear the maps, so descriptions are sent again
 * afterwards. The load, query and bulk-line methods return null or false.
 */
package com.sysalix.trepn.sink;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.ProcessInfo;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.ProfileEntry;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.SampleCache;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.CommandStore;
import com.sysalix.trepn.protocol.ClientConnection;
import com.sysalix.trepn.protocol.ConnectionManager;
import com.sysalix.trepn.j.records.ApplicationPointRecord;
import com.sysalix.trepn.j.records.ApplicationRecord;
import com.sysalix.trepn.j.records.ApplicationStateRecord;
import com.sysalix.trepn.j.records.ApplicationStateStatisticsRecord;
import com.sysalix.trepn.j.records.ApplicationStatisticsRecord;
import com.sysalix.trepn.j.records.MetadataRecord;
import com.sysalix.trepn.j.records.NotificationRecord;
import com.sysalix.trepn.protocol.records.RangedEventRecord;
import com.sysalix.trepn.protocol.records.SensorStatisticsRecord;
import com.sysalix.trepn.j.records.WakelockPointRecord;
import com.sysalix.trepn.j.records.WakelockRecord;
import com.sysalix.trepn.j.records.WifilockPointRecord;
import com.sysalix.trepn.j.records.WifilockRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * CommandStore that forwards written data as records to the current client
 * connection instead of storing it; read operations are not supported.
 */
public class RecordSink implements CommandStore {

	private static final String TAG = RecordSink.class.getSimpleName();
	/**
	 * Only set by open and returned by getMode; none of the forwarding methods read it.
	 */
	private AccessMode mode;
	/**
	 * AppStats already described by an ApplicationRecord, keyed by the uid from getLock.
	 */
	private final SparseArray appInfos;
	/**
	 * ProfileEntry objects already described by a WakelockRecord, keyed by the autoboxed value of
	 * getPriority.
	 */
	private final HashMap componentInfos;
	/**
	 * ProcessInfo objects already described by a WifilockRecord, keyed by the autoboxed value of
	 * getId.
	 */
	private final HashMap packageInfos;

	public RecordSink() {
		// Starts in READ mode until open changes it.
		this.mode = AccessMode.READ;
		this.appInfos = new SparseArray();
		this.componentInfos = new HashMap();
		this.packageInfos = new HashMap();
	}

	/**
	 * Wraps the code in a NotificationRecord. When no connection is current the code is dropped
	 * without any signal to the caller.
	 */
	public void reportCode(int code) {
		ClientConnection dest = getListener();
		if (dest != null) {
			NotificationRecord note = new NotificationRecord(code);
			dest.enqueue(note);
		}

	}

	/**
	 * Only stores the mode. It neither connects nor clears the maps, so descriptions sent earlier
	 * are not repeated.
	 */
	@Override
	public void open(AccessMode mode) {
		this.mode = mode;
	}

	/**
	 * Same as close: after this, the next save for a known uid or id describes it again.
	 */
	@Override
	public void reset() {
		close();
	}

	/**
	 * Device info is not forwarded; false comes back whether or not a connection exists.
	 */
	@Override
	public boolean saveDeviceInfo(DeviceInfo device) {
		return false;
	}

	/**
	 * Returns true only when info, sample and a connection are all non-null.
	 */
	@Override
	public boolean saveApplicationStatistic(AppStats info, UsageSample sample) {
		boolean success = false;
		ClientConnection dest = getListener();
		if ((info != null) && (sample != null) && (dest != null)) {
			// The uid is the appInfos key. The first sample for a uid enqueues an
			// ApplicationRecord with package name, label and icon, so that record always goes out
			// before the uid's first ApplicationPointRecord.
			int uid = info.getLock();
			if (this.appInfos.get(uid) == null) {
				String name = info.getPackageName();
				String display = info.getLabel();
				Drawable icon = info.getIcon();
				ApplicationRecord mapping = new ApplicationRecord(uid, name, display, icon);
				dest.enqueue(mapping);
				this.appInfos.put(uid, info);
			}

			// A point record is sent for every sample, including the first, and carries only the
			// uid to tie it to its description.
			long timestamp = sample.getTimestamp();
			double load = sample.getCpuLoad();
			long userTime = sample.getUserTime();
			long kernelTime = sample.getSystemTime();
			long readBandwidth = sample.getIoRead();
			long writeBandwidth = sample.getIoWrite();
			ApplicationPointRecord mapping = new ApplicationPointRecord(uid,
					timestamp,
					load,
					userTime,
					kernelTime,
					readBandwidth,
					writeBandwidth);
			dest.enqueue(mapping);
			success = true;
		}
		return success;
	}

	/**
	 * Sends the session's metadata to the current connection.
	 *
	 * @param summary
	 */
	@Override
	public boolean saveMetadata(ProfileSession summary) {
		boolean success = false;
		if (summary == null) {
			return success;
		}
		ClientConnection dest = getListener();
		if (dest == null) {
			return success;
		}

		// Nothing is cached here, so each call sends a fresh MetadataRecord copied field by field
		// from the session.
		long timestamp = summary.getCachedTimestamp();
		long endTime = summary.getEndTime();
		long uptime = summary.getUptime();
		int dataPointCount = summary.getDataPointCount();
		String packageName = summary.getPackageName();
		String version = summary.getVersion();
		boolean showDeltas = summary.isShowDeltas();
		boolean showAppStats = summary.isShowAppStats();
		boolean perAppNetworkStatsSupported = summary.isPerAppNetworkStatsSupported();
		String timeZoneId = summary.getTimeZoneId();

		MetadataRecord record = new MetadataRecord(timestamp,
				endTime,
				uptime,
				dataPointCount,
				packageName,
				version,
				showDeltas,
				showAppStats,
				perAppNetworkStatsSupported,
				timeZoneId);
		dest.enqueue(record);
		success = true;

		return success;
	}

	@Override
	public boolean saveTuneupKitStatistics(ProfileSession summary, StatsHolder stats) {
		// not implemented for the sink
		return false;
	}

	/**
	 * Sends three groups in a fixed order: per-task sensor statistics, per-app summary statistics,
	 * then device-wide sensor statistics. stats is dereferenced without a check once a connection
	 * exists, so it must be non-null then.
	 */
	@Override
	public boolean saveStatistics(StatsHolder stats) {
		boolean success = false;
		ClientConnection dest = getListener();
		if (dest != null) {
			// For each task key, getOrCreate yields that task's statistics, and one
			// ApplicationStateStatisticsRecord is sent per sensor statistic, tagged with the task
			// id and the statistic's own id. Two tasks with three statistics each give six
			// records.
			SampleCache appBreakdown = stats.getEventStats();
			Set taskKeys = appBreakdown.getKeys();
			for (TaskInfo threadInfo : (Set<TaskInfo>) taskKeys) {
				int id = threadInfo.getLock();
				for (SensorStatistics sensorStat : (Collection<SensorStatistics>) appBreakdown.getOrCreate(threadInfo).getAllStatistics()) {
					int index = sensorStat.getLock();
					double sum = sensorStat.getSum();
					long samples = sensorStat.getSampleCount();
					long minTimestamp = sensorStat.getMinTimestamp();
					long maxTimestamp = sensorStat.getMaxTimestamp();
					ApplicationStateStatisticsRecord mapping = new ApplicationStateStatisticsRecord(id,
							index,
							sum,
							samples,
							minTimestamp,
							maxTimestamp);
					dest.enqueue(mapping);
				}
			}

			AppStatsCache appStats = stats.getSummaryStats();
			// The summary cache is iterated under its own read lock, which is released only after
			// every ApplicationStatisticsRecord has been enqueued.
			appStats.lockRead();
			for (AppStats entry : (Collection<AppStats>) appStats.getLock()) {
				int uid = entry.getLock();
				double total = entry.getTotalPower();
				int type = entry.getGroup();
				long min = entry.getMaxTime();
				long max = entry.getPeakTime();
				long totalSessions = entry.getTotalCount();
				long totalSamples = entry.getSampleCount();
				long readBandwidth = entry.getIoRead();
				long writeBandwidth = entry.getIoWrite();
				long userTime = entry.getUserTime();
				long kernelTime = entry.getSystemTime();
				long cpuTime = entry.getSamples();
				ApplicationStatisticsRecord mapping = new ApplicationStatisticsRecord(uid,
						total,
						type,
						min,
						max,
						totalSessions,
						totalSamples,
						readBandwidth,
						writeBandwidth,
						userTime,
						kernelTime,
						cpuTime);
				dest.enqueue(mapping);
			}
			appStats.unlockRead();
			// Device-wide statistics carry no task or uid, only the statistic's id, sum, sample
			// count and time bounds.
			for (SensorStatistics sensorStat : (Collection<SensorStatistics>) stats.getSensorStats().getAllStatistics()) {
				int id = sensorStat.getLock();
				double sum = sensorStat.getSum();
				long samples = sensorStat.getSampleCount();
				long minTimestamp = sensorStat.getMinTimestamp();
				long maxTimestamp = sensorStat.getMaxTimestamp();
				SensorStatisticsRecord mapping = new SensorStatisticsRecord(id,
						sum,
						samples,
						minTimestamp,
						maxTimestamp);
				dest.enqueue(mapping);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Describes each active ProfileEntry whose id is new, then sends one WakelockPointRecord
	 * holding the whole array. For example, a call with ids 3 (active) and 5 (inactive) sends a
	 * WakelockRecord for 3 and a point record. A later call with 3 again sends only the point
	 * record.
	 */
	@Override
	public boolean saveWakelockSession(Sensor sensor, SampleArray sample) {
		boolean success = false;
		ClientConnection dest = getListener();
		if ((sensor != null) && (sample != null) && (dest != null)) {
			ProfileEntry[] entries = sample.getSamples();
			// A null array skips the description loop but is still passed into the point record.
			if (entries != null) {
				for (ProfileEntry entry : entries) {
					int id = entry.getPriority();
					boolean reporting = entry.isActive();
					// Inactive entries are not stored, so an id first seen inactive is still
					// described when it later shows up active.
					if (reporting && (this.componentInfos.get(id) == null)) {
						String name = entry.getName();
						int uid = entry.getCode();
						String type = entry.getDescription();
						String[] args = entry.getTags();
						WakelockRecord mapping = new WakelockRecord(id, name, uid, type, args);
						dest.enqueue(mapping);
						this.componentInfos.put(id, entry);
					}
				}
			}

			int group = sensor.getSensorId();
			long minTime = sample.getTimestamp();
			WakelockPointRecord mapping = new WakelockPointRecord(group, minTime, entries);
			dest.enqueue(mapping);
			success = true;
		}
		return success;
	}

	/**
	 * Mirrors saveWakelockSession for processes: running ProcessInfo entries with new ids get a
	 * WifilockRecord once, then one WifilockPointRecord carries the whole array for this
	 * timestamp.
	 */
	@Override
	public boolean saveWifilockSession(Sensor sensor, ProcessInfoList details) {

		boolean success = false;
		ClientConnection dest = getListener();
		if ((sensor != null) && (details != null) && (dest != null)) {
			ProcessInfo[] processInfos = details.getProcesses();
			if (processInfos != null) {
				for (ProcessInfo info : processInfos) {
					int id = info.getId();
					boolean running = info.isRunning();
					// A process that is not running is not stored, so it is described the first
					// time it appears running.
					if (running && (this.packageInfos.get(id) == null)) {
						String name = info.getName();
						String[] args = info.getArgs();
						WifilockRecord mapping = new WifilockRecord(id, name, args);
						dest.enqueue(mapping);
						this.packageInfos.put(id, info);
					}
				}
			}

			int group = sensor.getSensorId();
			long minTime = details.getTimestamp();
			WifilockPointRecord mapping = new WifilockPointRecord(group, minTime, processInfos);
			dest.enqueue(mapping);
			success = true;
		}
		return success;
	}

	/**
	 * No caching here: each call sends one ApplicationStateRecord carrying the task's id and name.
	 * sample.getTask() must be non-null, because it is dereferenced twice.
	 */
	@Override
	public boolean saveApplicationStateSession(Sensor sensor, TaskSample sample) {
		boolean success = false;
		ClientConnection dest = getListener();
		if ((sensor != null) && (sample != null) && (dest != null)) {
			int componentId = sensor.getSensorId();
			long minTime = sample.getTimestamp();
			int threadId = sample.getTask().getLock();
			int type = sample.getDisplayValue();
			String name = sample.getTask().getName();
			ApplicationStateRecord mapping = new ApplicationStateRecord(componentId, minTime, threadId, type, name);
			dest.enqueue(mapping);
			success = true;
		}
		return success;
	}

	/**
	 * One RangedEventRecord per call, pairing the sensor id with the event's timestamp and its min
	 * and max values.
	 */
	@Override
	public boolean saveSensorSession(Sensor sensor, RangedEvent event) {
		boolean success = false;
		ClientConnection dest = getListener();
		if ((sensor != null) && (event != null) && (dest != null)) {
			int sourceId = sensor.getSensorId();
			long minTime = event.getTimestamp();
			int minRef = event.getMinValue();
			int maxRef = event.getMaxValue();
			RangedEventRecord mapping = new RangedEventRecord(sourceId, minTime, minRef, maxRef);
			dest.enqueue(mapping);
			success = true;
		}
		return success;
	}

	@Override
	public ProfileSession loadMetadata() {
		// not implemented for the sink
		return null;
	}

	@Override
	public boolean saveSensorLines(List records) {
		// not implemented for the sink
		return false;
	}

	@Override
	public boolean saveApplicationStatistics(List records) {
		// not implemented for the sink
		return false;
	}

	@Override
	public boolean saveApplicationStateLines(List samples) {
		// not implemented for the sink
		return false;
	}

	@Override
	public boolean saveWakelockLines(List samples) {
		// not implemented for the sink
		return false;
	}

	@Override
	public boolean saveWifilockLines(List samples) {
		// not implemented for the sink
		return false;
	}

	@Override
	public List getApplicationStatisticsInRange(long startTime, long endTime, long limit) {
		// not implemented for the sink
		return null;
	}

	@Override
	public List queryRange(long startTime, long endTime, long limit) {
		// not implemented for the sink
		return null;
	}

	@Override
	public List getSensorLinesInRange(long startTime, long endTime, long limit) {
		// not implemented for the sink
		return null;
	}

	@Override
	public List listAll() {
		// not implemented for the sink
		return null;
	}

	@Override
	public List getSensorLines() {
		// not implemented for the sink
		return null;
	}

	@Override
	public List getApplicationStatistics() {
		// not implemented for the sink
		return null;
	}

	@Override
	public List getApplicationStateLines() {
		// not implemented for the sink
		return null;
	}

	@Override
	public List getWakelockLines() {
		// not implemented for the sink
		return null;
	}

	@Override
	public List getWifilockLines() {
		// not implemented for the sink
		return null;
	}

	/**
	 * Depends only on whether ConnectionManager currently holds a connection; open and close do
	 * not change the result.
	 */
	@Override
	public boolean isOpen() {
		return getListener() != null;
	}

	/**
	 * Clears only the three description maps; mode is left untouched.
	 */
	@Override
	public void close() {
		this.appInfos.clear();
		this.componentInfos.clear();
		this.packageInfos.clear();
	}

	@Override
	public DeviceInfo loadDeviceInfo() {
		// not implemented for the sink
		return null;
	}

	@Override
	public StatsHolder loadStatistics() {
		// not implemented for the sink
		return null;
	}

	@Override
	public AccessMode getMode() {
		return this.mode;
	}

	/**
	 * Returns a new list of the stored ProfileEntry values in HashMap iteration order; changing
	 * the list leaves the map unchanged.
	 */
	public ArrayList getComponentInfos() {
		return new ArrayList(this.componentInfos.values());
	}

	/**
	 * Returns a new list of the stored ProcessInfo values in HashMap iteration order.
	 */
	public ArrayList getPackageInfos() {
		return new ArrayList(this.packageInfos.values());
	}

	/**
	 * Not stored in a field, so a connection that is replaced or removed takes effect on the very
	 * next save. A null result makes every forwarding method return false.
	 */
	public ClientConnection getListener() {
		return ConnectionManager.getInstance().getConnection();
	}
}
