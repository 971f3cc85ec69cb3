/*
 * Builds the app's sensor registry from two sources: a bundled XML resource that declares
 * file-backed, CPU, thermal and other sensors, and a sensor list the daemon sends after a
 * connection. connectToDaemon registers this object as a daemon listener and then connects.
 * onNotify passes each event to handleResponse, which dispatches on the event code to the
 * sensor-list and settings handlers or posts UI connection events. Every sensor is stored in the
 * SensorRepository singleton under an integer id, and the state file is rewritten after each
 * batch. The remaining methods answer feature questions; most return constants or derive from the
 * platform helper's power and thermal flags through getSupportLevel.
 */
package com.sysalix.trepn.cpu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.BatteryVoltageSource;
import com.sysalix.trepn.battery.ChangeTrackedSampler;
import com.sysalix.trepn.battery.CountingSource;
import com.sysalix.trepn.battery.CounterMonitor;
import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.battery.CpuSensor;
import com.sysalix.trepn.battery.CpuUsageSampler;
import com.sysalix.trepn.battery.FileRateSampler;
import com.sysalix.trepn.battery.GpuSampler;
import com.sysalix.trepn.battery.MemoryUsageSampler;
import com.sysalix.trepn.battery.PowerSensor;
import com.sysalix.trepn.battery.ProcessCountSampler;
import com.sysalix.trepn.battery.ProcessCpuMonitor;
import com.sysalix.trepn.battery.ProcessCpuSampler;
import com.sysalix.trepn.battery.ScaledFileSource;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ThermalSensor;
import com.sysalix.trepn.battery.WakelockSensor;
import com.sysalix.trepn.battery.WifiLockMonitor;
import com.sysalix.trepn.daemon.Command;
import com.sysalix.trepn.daemon.DaemonConnection;
import com.sysalix.trepn.daemon.DaemonEvent;
import com.sysalix.trepn.daemon.DaemonListener;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.sensors.SensorRepository;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.callback.CallbackRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the daemon listener from connectToDaemon until either a sensor list arrives or the
 * connection fails; both paths unregister it. A second sensor list is therefore only handled after
 * connectToDaemon is called again.
 */
public class SensorListManager extends CallbackRegistry implements DaemonListener {
	private static final String logTag = SensorListManager.class
			.getSimpleName();

	/**
	 * Level reported by the daemon's settings payload (code 1993), kept apart from
	 * getSupportLevel; it stays -1 until the first settings response. isUsbChargerConnected
	 * requires it to be at least 4.
	 */
	private int sensorLevel = -1;

	/**
	 * These four ids stay -1 unless handleSensorList records FPS sensors. That needs
	 * isFpsSupported to be true, and it returns false as written, so the getters at the end return
	 * -1.
	 */
	private int videoFpsId = -1;
	private int cameraFpsId = -1;
	private int graphicsFpsId = -1;
	private int fpsModuleId = -1;

	private final AesCipher sensorStore = new AesCipher();

	/**
	 * Rewrites the state file right away so the stored state matches the level the daemon just
	 * reported.
	 */
	private void setSensorLevel(int level) {
		sensorLevel = level;

		TrepnUtils.writeStateFile();
	}

	/**
	 * Parcel layout: an int count, then for each entry an int id, an int metric type id, a float
	 * scale, an int source index and a name string. Each entry is routed by type: BATTERY replaces
	 * the battery source under a fixed resource id, FPS and FPS_MODULE are handled only when
	 * supported, and every other type becomes a scaled or platform power sensor. After the loop
	 * the state file is written, SENSORS_RECEIVED is posted and the listener is removed.
	 */
	private void handleSensorList(Parcel inBuffer) {
		if (inBuffer == null) {
			return;
		}

		// A count of zero skips the loop, but the state write, the UI event and the unregistration
		// still run.
		int count = inBuffer.readInt();

		for (int i = 0; i < count; i++) {
			int id = -1;
			String name = null;
			MetricType type = null;
			float originalScale = 1;
			int batteryIdx = -1;
			// getSupportLevel returns only 1 or 2, so this starts out true for every entry.
			// VOLTAGE entries set it true regardless of level.
			boolean isFourthLevel = getSupportLevel() < 3;

			// Parcel fields carry no tags, so these reads must follow the daemon's write order
			// exactly. Reading one field out of order would misalign every later entry in the
			// list.
			id = inBuffer.readInt();
			type = MetricType.fromId(inBuffer.readInt());
			originalScale = inBuffer.readFloat();
			batteryIdx = inBuffer.readInt();
			name = inBuffer.readString();

			if (MetricType.VOLTAGE == type) {
				isFourthLevel = true;
			}

			// Battery entries are re-registered under the integer resource sensor_battery rather
			// than the daemon's id. Without a service context the entry is not registered at all.
			if (MetricType.BATTERY == type) {
				Context ctx = TrepnService.getContext();

				if (ctx != null) {
					// Tag the battery sensor with its fixed id.
					int batteryId = ctx.getResources().getInteger(R.integer.sensor_battery);
					// A source index of -1 means no source and is kept as is. Any other index is
					// replaced by the platform helper's index, but only at support level 2.
					if (batteryIdx != -1 && getSupportLevel() == 2) {
						batteryIdx = CpuPlatform.getInstance().getPlatformHelper().getSensorIndex(ctx);
					}

					// The previous battery source is removed from the repository under its current
					// id and reset before the replacement is built. The old instance does not stay
					// registered beside the new one.
					if (null != BatteryVoltageSource.getInstance()) {
						SensorRepository.getInstance().removeSensor(BatteryVoltageSource.getInstance().getId());
						BatteryVoltageSource.getInstance().reset();
					}

					// Receives both the fixed id and the daemon's id, and is typed CURRENT
					// whatever type the daemon reported.
					BatteryVoltageSource.createFallback(batteryId, id, MetricType.CURRENT, name, originalScale, batteryIdx);

					SensorRepository.getInstance().addSensor(batteryId, BatteryVoltageSource.getInstance());
					// The id is rewritten so the debug line below logs the fixed id instead of the
					// daemon's.
					id = batteryId;
				}
			} else if (MetricType.FPS == type) {
				// isFpsSupported returns false as written, so FPS and FPS_MODULE entries are
				// dropped here and the FPS id fields are left unchanged.
				if (isFpsSupported()) {
					Context ctx = TrepnService.getContext();

					if (ctx != null) {
						if (name.equals(ctx.getResources().getString(R.string.sensor_video_fps))) {
							videoFpsId = id;
						} else if (name.equals(ctx.getResources().getString(R.string.sensor_camera_fps))) {
							cameraFpsId = id;
						} else if (name.equals(ctx.getResources().getString(R.string.sensor_graphics_fps))) {
							graphicsFpsId = id;
						}
					}

					// This registration does not depend on a context, so an FPS sensor would be
					// stored under the daemon's id even when the name lookup above was skipped.
					SensorRepository.getInstance().addSensor(id, new ScaledSensor(id, type, name, 1, -1, true));
				}
			} else if (MetricType.FPS_MODULE == type) {
				if (isFpsSupported()) {
					fpsModuleId = id;

					SensorRepository.getInstance().addSensor(id, new ScaledSensor(id, type, name, 1, -1, true));
				}
			} else {
				Context ctx = TrepnService.getContext();

				if (ctx != null) {
					int mappedId = id;
					// For these entries the source index names the base id of an already
					// registered scaled sensor. The entry is linked to that sensor, and may be
					// re-keyed to it, before it is stored.
					if (batteryIdx != -1) {
						// Map the reported source index onto an already registered sensor.
						HashMap<Integer, Sensor> registry = SensorRepository.getInstance().getSensorMap();
						// Iteration holds the map's monitor, so other code that changes the map
						// under the same lock cannot run in the middle of the scan.
						synchronized (registry) {
							for (Sensor base : registry.values()) {
								if (base.isScaled()) {
									ScaledSensor s;
									// A battery source wraps its scaled sensor, so the wrapped
									// sensor is compared, not the wrapper. The casts assume every
									// scaled entry is one of these two kinds.
									if (base instanceof BatteryVoltageSource) {
										s = (ScaledSensor) ((BatteryVoltageSource)base).getSource();
									} else {
										s = (ScaledSensor) base;
									}
									// The scan does not stop at a match, and batteryIdx is
									// overwritten inside it, so later entries are compared with
									// the new value. Example: index 3 matches a sensor with base
									// id 3, id 40 and window size 12, giving mappedId 12 and
									// batteryIdx 40. If a later sensor has base id 40, it matches
									// too and its values win.
									if (s.getBaseId() == batteryIdx) {
										if (s.getWindowSize() != -1) {
											mappedId = s.getWindowSize();
										}
										batteryIdx = s.getId();
									}
								}
							}
						}
					}

					// Receives both the possibly re-keyed id and the daemon's own id, so the
					// sensor keeps its link to the daemon's numbering.
					ScaledSensor sensor = new ScaledSensor(mappedId, id, 1, type, name, originalScale, batteryIdx, isFourthLevel);
					// At support level 2 the platform helper builds the sensor and it is stored
					// under the id the helper reports. A null result means nothing is registered
					// for this entry.
					if (getSupportLevel() == 2) {
						Sensor powerSensor = CpuPlatform.getInstance().getPlatformHelper().createPowerSensor(ctx, mappedId, id, type, name, originalScale, batteryIdx);
						if (powerSensor != null) {
							SensorRepository.getInstance().addSensor(powerSensor.getId(), powerSensor);
						}
					} else {
						SensorRepository.getInstance().addSensor(mappedId, sensor);
					}
					// Makes the debug log below show the id the sensor was stored under.
					id = mappedId;
				}
			}

			if (TrepnLog.isProfilingDebug()) {
				TrepnLog.logDebugFormatted(logTag, "Sensor List Response: id = %d (type = %d, name = %s)", id,
						type.getId(), name);
			}
		}

		// Written once for the whole list rather than once per entry.
		TrepnUtils.writeStateFile();

		UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.SENSORS_RECEIVED, null));

		// Unregistering after the first list stops further daemon events, including later lists,
		// from reaching this object.
		DaemonConnection.getCallbacks().unregister(this);
	}

	public int getGraphicsFpsId() {
		return graphicsFpsId;
	}

	/**
	 * Registration comes before connect so responses raised by the connect attempt, including the
	 * connection result and the sensor list, reach handleResponse.
	 */
	public void connectToDaemon() {
		// Keep listening for sensor list responses, we want to know as soon as
		// we have the sensor list.
		DaemonConnection.getCallbacks().register(this);

		// Try to connect to the server daemon
		DaemonConnection.getCallbacks().connect();
	}

	/**
	 * Walks the sensors XML resource with a pull parser. Each start tag's name is compared with
	 * tag names held in string resources, and attributes are looked up by resource-held names. A
	 * missing int attribute reads as 0 and a missing string attribute as null. A parse or resource
	 * error ends the walk without a report; sensors added before it stay registered, and the
	 * parser is closed and the state file written either way.
	 */
	public void loadSensorsFromXml(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.sensors);

		try {
			// Each pass must reach parser.next() at the bottom, including for unmatched tags and
			// non-tag events; skipping it would leave the event type unchanged and loop forever.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tag = parser.getName();

					// Check if this is a sensor declaration
					if (tag.equals(context.getResources().getString(R.string.sensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						// Registered whether or not the path exists, unlike the active, GPU and
						// bus sensors further down.
						SensorRepository.getInstance().addSensor(id, new AbstractSensor(id, MetricType.fromId(type), name, description, path));
					} else if (tag.equals(context.getResources().getString(R.string.cpusensor))) {
						// Get Cpu bound XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));
						String maxPath = parser.getAttributeValue(null, context.getResources().getString(
								R.string.maxvaluepath));
						int cpuType = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.cputype), 0);

						// We might need to do insert a string format
						for (int i = 0; i < TrepnUtils.countCpuCores(); i++) {
							// One sensor per core, with ids counting up from the declared id. The
							// name is formatted with the 1-based core number and the paths with
							// the 0-based one. Example: id 100, name "CPU%d" and 4 cores give ids
							// 100 to 103, names CPU1 to CPU4, and paths formatted with 0 to 3.
							int nid = id + i;
							String cpuPathName = String.format(name, i + 1);
							String cpuPath = String.format(path, i);
							// Stays an empty string, not null, when no max value path is declared.
							String maxCpuPath = "";

							if (maxPath != null) {
								maxCpuPath = String.format(maxPath, i);
							}

							SensorRepository.getInstance().addSensor(nid, new CpuSampler(nid, MetricType.fromId(type), cpuPathName,
									description, cpuPath, i, cpuType, maxCpuPath));
						}
					} else if (tag.equals(context.getResources().getString(
              R.string.cpuloadacrossallcoressensor))) {
            // Get Cpu bound XML elements
            int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
                0);
            int type = parser.getAttributeIntValue(null,
                context.getResources().getString(R.string.type), 0);
            String name = parser.getAttributeValue(null,
                context.getResources().getString(R.string.name));
            String description = parser.getAttributeValue(null, context.getResources().getString(
                R.string.description));
            String path = parser.getAttributeValue(null,
                context.getResources().getString(R.string.path));
            int cpuType = parser.getAttributeIntValue(null,
                context.getResources().getString(R.string.cputype), 0);

            // A single sensor for all cores: core index -2 and a null max path are passed in place
            // of the per-core values.
            SensorRepository.getInstance().addSensor(id, new CpuSampler(id, MetricType.fromId(type), name, description, path, -2, cpuType, null));
          } else if (tag.equals(context.getResources().getString(R.string.normalizedcpuloadsensor))) {
            // Get Cpu bound XML elements
            int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
                0);
            int type = parser.getAttributeIntValue(null,
                context.getResources().getString(R.string.type), 0);
            String name = parser.getAttributeValue(null,
                context.getResources().getString(R.string.name));
            String description = parser.getAttributeValue(null, context.getResources().getString(
                R.string.description));
            String path = parser.getAttributeValue(null,
                context.getResources().getString(R.string.path));
            int cpuType = parser.getAttributeIntValue(null,
                context.getResources().getString(R.string.cputype), 0);

            // We might need to do insert a string format
            for (int i = 0; i < TrepnUtils.countCpuCores(); i++) {
              int nid = id + i;
              // Unlike the per-core samplers above, the name here is formatted with the 0-based
              // index, so core 0 gets a name containing 0.
              String cpuPathName = String.format(name, i);
              String cpuPath = String.format(path, i);

              SensorRepository.getInstance().addSensor(nid, new CpuSensor(nid, MetricType.fromId(type), cpuPathName,
                  description, cpuPath, i, cpuType));
            }
          } else if (tag.equals(context.getResources().getString(
              R.string.normalizedcpuloadacrossallcoressensor))) {
            // Get Cpu bound XML elements
            int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
                0);
            int type = parser.getAttributeIntValue(null,
                context.getResources().getString(R.string.type), 0);
            String name = parser.getAttributeValue(null,
                context.getResources().getString(R.string.name));
            String description = parser.getAttributeValue(null, context.getResources().getString(
                R.string.description));
            String path = parser.getAttributeValue(null,
                context.getResources().getString(R.string.path));

            SensorRepository.getInstance().addSensor(id, new CpuUsageSampler(id, MetricType.fromId(type), name,
                description, path));
          } else if (tag.equals(context.getResources().getString(R.string.passivesensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));

						// Passive sensors have no path. APPLICATION_STATE gets a counter monitor,
						// BATTERY_STATUS gets a change-tracked sampler built with the extra true
						// flag, and every other type gets the plain change-tracked sampler.
						if (MetricType.fromId(type) == MetricType.APPLICATION_STATE) {
							CounterMonitor monitor = new CounterMonitor(id, MetricType.fromId(type), name, null);

							SensorRepository.getInstance().addSensor(id, monitor);
						} else if (MetricType.fromId(type) == MetricType.BATTERY_STATUS) {
							ChangeTrackedSampler monitor = new ChangeTrackedSampler(id, MetricType.fromId(type), name, true);

							SensorRepository.getInstance().addSensor(id, monitor);
						} else {
							ChangeTrackedSampler monitor = new ChangeTrackedSampler(id, MetricType.fromId(type), name);

							SensorRepository.getInstance().addSensor(id, monitor);
						}
					} else if (tag.equals(context.getResources().getString(R.string.kernelwakelocksensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						SensorRepository.getInstance().addSensor(id, new ProcessCountSampler(id, MetricType.fromId(type), name, description, path));
					} else if (tag.equals(context.getResources().getString(R.string.wakelocksensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						WakelockSensor sensor = new WakelockSensor(id, MetricType.fromId(type), name,
								description, path);

						// The sensor is built first and only registered if it reports itself
						// supported; otherwise it is discarded.
						if (sensor.isSupported()) {
							SensorRepository.getInstance().addSensor(id, sensor);
						}
					} else if (tag.equals(context.getResources().getString(R.string.wifilocksensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));

						WifiLockMonitor sensor = new WifiLockMonitor(id, MetricType.fromId(type), name,
								description);

						if (sensor.isSupported()) {
							SensorRepository.getInstance().addSensor(id, sensor);
						}
					} else if (tag.equals(context.getResources().getString(R.string.memorysensor))) {
						// Get memory bound XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						SensorRepository.getInstance().addSensor(id, new MemoryUsageSampler(id, MetricType.fromId(type), name,
								description, path));
					} else if (tag.equals(context.getResources().getString(R.string.activesensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						File checkFile = new File(path);

						// Registered only if the declared file exists on this device.
						if (checkFile.exists()) {
							SensorRepository.getInstance().addSensor(id, new AbstractSensor(id, MetricType.fromId(type), name, description, path));
						}
					} else if (tag.equals(context.getResources().getString(R.string.batterysensor))) {
						// isBatterySensorSupported returns true, so this block runs for every
						// battery tag.
						if (isBatterySensorSupported()) {
							// Get XML elements
							int id = parser.getAttributeIntValue(null, context.getResources()
									.getString(R.string.id), 0);
							int type = parser.getAttributeIntValue(null, context.getResources().getString(
									R.string.type), 0);
							String name = parser.getAttributeValue(null, context.getResources().getString(
									R.string.name));
							String description = parser.getAttributeValue(null, context.getResources()
									.getString(R.string.description));
							// Numbered attributes such as path1 and aggregate1, path2 and
							// aggregate2 are tried in order until one creates a source. Example:
							// if path1 fails and path2 succeeds, the source reads path2 and path3
							// is never checked. If none succeeds, the loop ends at the first
							// missing pathN and nothing is registered.
							Integer paths = 1;
							String readPath = parser.getAttributeValue(null, context.getResources().getString(
									R.string.path)
										+ paths.toString());
							// A missing aggregate attribute for an index reads as false.
							boolean isAggregate = parser.getAttributeBooleanValue(null, context.getResources()
									.getString(R.string.aggregate) + paths.toString(), false);

							while (readPath != null) {
								if (BatteryVoltageSource.tryCreateDelta(id, MetricType.fromId(type), name,
										description, readPath, isAggregate)) {
									// Registers the singleton that the successful create call set
									// up, then stops trying further paths.
									SensorRepository.getInstance().addSensor(id, BatteryVoltageSource.getInstance());

									break;
								}
								paths++;
								readPath = parser.getAttributeValue(null,
										context.getResources().getString(R.string.path) + paths.toString());
								isAggregate = parser.getAttributeBooleanValue(null,
										context.getResources().getString(R.string.aggregate) + paths.toString(),
										false);
							}
						}
					} else if (tag.equals(context.getResources().getString(R.string.gpusensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						File checkFile = new File(path);
						// As with active sensors, a declared path that does not exist leaves the
						// GPU sensor unregistered.
						if (checkFile.exists()) {
							SensorRepository.getInstance().addSensor(id, new GpuSampler(id, MetricType.fromId(type), name, description, path));
						}
					} else if (tag.equals(context.getResources().getString(R.string.bussensor))
							&& getSupportLevel() >= 3) {
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources()
								.getString(R.string.description));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						File checkFile = new File(path);
						if (checkFile.exists()) {
							SensorRepository.getInstance().addSensor(id, new ScaledFileSource(id, MetricType.fromId(type), name, description, path));
						}
					} else if (isApplicationSupported() &&
							tag.equals(
									context.getResources().getString(R.string.applicationcpuloadsensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						try {
							// The path attribute is used as a package name to look up the app's
							// uid. An unknown package throws NameNotFoundException and that sensor
							// is left out.
							ApplicationInfo info = context.getPackageManager().getApplicationInfo(path, 0);
							SensorRepository.getInstance().addSensor(id, new ProcessCpuMonitor(context, id, MetricType.fromId(type), name,
									info.uid, path, context.getString(R.string.cpu_file)));
						} catch (PackageManager.NameNotFoundException e) {
							// Do nothing
						}
					} else if (isApplicationSupported() &&
							tag.equals(
									context.getResources().getString(R.string.normalizedapplicationcpuloadsensor))) {
						// Get XML elements
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
						int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
						String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

						try {
							ApplicationInfo info = context.getPackageManager().getApplicationInfo(path, 0);
							SensorRepository.getInstance().addSensor(id, new ProcessCpuSampler(context, id, MetricType.fromId(type), name,
									info.uid, path, context.getString(R.string.cpu_file)));
						} catch (PackageManager.NameNotFoundException e) {
							// Do nothing
						}
					} else if (tag.equals(context.getResources().getString(R.string.chipsetsensor))) {
						if (getSupportLevel() >= 3) {
							CpuPlatform.getInstance().getSocModel();
							SocModel model = SocModel.LIQUID_8084;
						}
					} else if (tag.equals(context.getResources().getString(R.string.thermalsensor))) {
						// Thermal tags are handled only when the platform helper reports thermal
						// support.
						if (hasThermalSupport()) {
							int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
							int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
							String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));

							// Process battery temp bus sensors
							if (id == context.getResources().getInteger(R.integer.sensor_battery_temperature)) {
								SensorRepository.getInstance().addSensor(id, new ThermalSensor(id, MetricType.fromId(type), name, false,
										true, 0));
							} else {
								String path = parser.getAttributeValue(null,
										context.getResources().getString(R.string.path));
								int counter = 0;
								// The path template is formatted with 0, 1, 2 and so on, and
								// probing stops at the first index whose file is missing. Example:
								// files exist for 0, 1 and 2 but not 3, giving three helper calls
								// with counters 0 to 2. A null from the helper skips that index
								// but does not stop the probing. The helper chooses each sensor's
								// id.
								String onePath = String.format(path, 0);

								while (true) {
									File checkFile = new File(onePath);
									if (checkFile.exists()) {
										Sensor sensor = CpuPlatform.getInstance().getPlatformHelper().createThermalSensor(context, counter, "", "", onePath);
										if (sensor != null) {
											SensorRepository.getInstance().addSensor(sensor.getId(), sensor);
										}
									} else {
										break;
									}

									counter++;
									onePath = String.format(path, counter);
								}
							}
						}
					} else if (tag.equals(context.getResources().getString(R.string.networktrafficsensor))) {
						// Needs support level 4, which getSupportLevel does not return as written,
						// so network traffic sensors are not registered. The same holds for
						// counter sensors below.
						if (isNetworkTrafficSupported()) {
							int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
							int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
							String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));
							String description = parser.getAttributeValue(null, context.getResources().getString(
								R.string.description));
							String path = parser.getAttributeValue(null,
								context.getResources().getString(R.string.path));

							SensorRepository.getInstance().addSensor(id, new FileRateSampler(id, MetricType.fromId(type), name, description, path));
						}
					} else if (tag.equals(context.getResources().getString(R.string.countersensor))) {
						if (isCounterSupported()) {
							int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
								0);
							int type = parser.getAttributeIntValue(null,
								context.getResources().getString(R.string.type), 0);
							String name = parser.getAttributeValue(null,
								context.getResources().getString(R.string.name));

							SensorRepository.getInstance().addSensor(id, new CountingSource(id, MetricType.fromId(type), name));
						}
					} else if (tag.equals(context.getResources().getString(R.string.powermodelsensor))) {
						int id = parser.getAttributeIntValue(null, context.getResources().getString(R.string.id),
							0);
						int type = parser.getAttributeIntValue(null,
							context.getResources().getString(R.string.type), 0);
						String name = parser.getAttributeValue(null,
							context.getResources().getString(R.string.name));
						String description = parser.getAttributeValue(null, context.getResources().getString(
							R.string.description));

						// Power model sensors are registered on every pass with no support check,
						// and receive the context directly.
						SensorRepository.getInstance().addSensor(id, new PowerSensor(id, MetricType.fromId(type), name, description, context));
					}
				}

				// Moves to the next event after every branch, matched or not.
				parser.next();
			}
		} catch (Resources.NotFoundException e) {

		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}

		// Reached after normal completion and after any of the caught exceptions, so the parser is
		// closed in both cases.
		parser.close();

		TrepnUtils.writeStateFile();
	}

	/**
	 * Sets the sensor level from a settings payload. setSensorLevel writes the state file as a
	 * side effect.
	 */
	public void handleSettings(Parcel inBuffer) {
		if (inBuffer == null) {
			return;
		}

		// The first two ints of the settings payload are skipped; the third is the sensor level.
		// Every daemon listener reads the same payload, so the read position is put back.
		int start = inBuffer.dataPosition();
		inBuffer.readInt();
		inBuffer.readInt();
		setSensorLevel(inBuffer.readInt()); // sensorLevel
		inBuffer.setDataPosition(start);
	}

	/**
	 * Codes 1 and 1994 both carry a sensor list. Code -1 is a failed connection and unregisters
	 * this object, so a retry needs connectToDaemon again. Code 0 only posts a success event and
	 * leaves the listener registered to wait for the list. Code 1993 is a settings payload and is
	 * followed by a request for the daemon's preferences. Any other code is ignored.
	 */
	public void handleResponse(DaemonEvent response) {
		// A null event is logged only when profiling debug is on, but it is dropped in every case.
		if (response == null &&
				TrepnLog.isProfilingDebug()) {
			TrepnLog.logDebugFormatted(logTag, "Received null response from the connection manager.");
		}
		if (response == null) {
			return;
		}

		int cmd = response.getCode();
		// The payload may be null; both handlers return at once on null.
		Parcel inBuffer = response.getPayload();

		switch (cmd) {
			/*****************
			 * Server to Client Responses
			 *****************/
			case 1:
			case 1994: {
				// Sensor list response
				handleSensorList(inBuffer);
				break;
			}
			case -1: {
				// Connection to the daemon failed
				UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.CONNECTION_FAILED, null));

				DaemonConnection.getCallbacks().unregister(this);

				break;
			}
			case 0: {
				// Connection to the daemon succeeded
				UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.CONNECTION_SUCCESSFUL, null));
				break;
			}
			case 1993: {
				// System settings response
				handleSettings(inBuffer);

				// Ask the server for its preferences.
				DaemonConnection.getCallbacks().sendCommand(Command.GET_SYSTEM_PREFERENCES, false);
				break;
			}
		}
	}

	@Override
	public void onNotify(Object event) {
		// A null event passes the cast and is dropped by handleResponse. An object that is not a
		// DaemonEvent makes the cast throw ClassCastException.
		handleResponse((DaemonEvent) event);
	}

	public String getVersionName(Context context) {
		String version = "";
		// A null context gives an empty string without querying the package manager.
		if (context == null) {
			return version;
		}

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;

			// Support levels 1 to 4 append one letter and any other value appends nothing. A build
			// number other than -1 is added in parentheses. Example: version name 1.0, support level 2
			// and build 57 give "1.0p (57)".
			if (AppPreferences.getInstance().getGeneralSettings().getSupportLevel() == 1) {
				version += "s";
			} else if (AppPreferences.getInstance().getGeneralSettings().getSupportLevel() == 2) {
				version += "p";
			} else if (AppPreferences.getInstance().getGeneralSettings().getSupportLevel() == 3) {
				version += "e";
			} else if (AppPreferences.getInstance().getGeneralSettings().getSupportLevel() == 4) {
				version += "d";
			}

			if (pInfo.versionCode != -1) {
				version += " (" + pInfo.versionCode + ")";
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown own package gives the localized unknown-version text, with no suffix or
			// build number.
			version = context.getResources().getString(R.string.about_unknown_version);
		}

		return version;
	}

	public ArrayList getSensors() {
		// Reads the list from SensorManager, not from the SensorRepository that the loaders in
		// this class fill.
		return SensorManager.getInstance().getSensors();
	}

  public boolean isBatterySensorSupported() {
    return true;
  }

	/**
	 * Returns 2 when the platform helper reports power support and 1 otherwise. Every gate in this
	 * class that asks for 3 or more is therefore false as written.
	 */
	public int getSupportLevel() {
		return CpuPlatform.getInstance().getPlatformHelper().isPower() ? 2 : 1;
	}

	public int getSensorLevel() {
		return sensorLevel;
	}

	/**
	 * A fixed level of 1, independent of both the support level and the daemon's sensor level.
	 */
	public int getBaseLevel() {
		return 1;
	}

	/**
	 * Forwards to isBatterySensorSupported, so the two answers stay the same if that method
	 * changes.
	 */
	public boolean canUseBatterySensor() {
		return isBatterySensorSupported();
	}

	/**
	 * True only when all four conditions hold: a service context exists, some sensor is in use,
	 * the daemon's sensor level is at least 4, and a USB charger event is pending in the error
	 * dialog manager. The context check comes first so the preference lookup is only reached with
	 * a non-null context.
	 */
	public boolean isUsbChargerConnected() {
		Context ctx = TrepnService.getContext();

		return (ctx != null&&
				    AppPreferences.getInstance().isAnySensorInUse(ctx) &&
            getSensorLevel() >= 4 &&
            ErrorDialogManager.getInstance().getPendingErrors().contains(PowerEvent.USB_CHARGER_CONNECTED));
    }

	public boolean isGpuSupported() {
		return false;
	}

	public boolean isFpsSupported() {
		return false;
	}

	public boolean isDisplaySupported() {
		return false;
	}

	public boolean isPowerModelSupported() {
		return false;
	}

	public boolean isWifiSupported() {
		return false;
	}

	public boolean isNetworkTrafficSupported() {
		// These four level-4 gates use getSupportLevel, which returns 1 or 2 here, so each of them
		// returns false.
		return getSupportLevel() >= 4;
	}

	public boolean isMemorySupported() {
		return getSupportLevel() >= 4;
	}

	public boolean isCounterSupported() {
		return getSupportLevel() >= 4;
	}

	public boolean isDiskSupported() {
		return getSupportLevel() >= 4;
	}

	public boolean isAdvancedAllowed() {
		return true;
	}

	public boolean isDebugOnly() {
		return false;
	}

	/**
	 * Needs level exactly 4, so with the current getSupportLevel this returns false.
	 */
	public boolean isFourthLevelOnly() {
		return isAdvancedAllowed() && (getSupportLevel() == 4);
	}

	public boolean isApplicationSupported() {
		return false;
	}

	public boolean hasThermalSupport() {
		// Read from the platform helper on each call; the thermal branch of loadSensorsFromXml and
		// isFourthLevelWithThermal both depend on it.
		return CpuPlatform.getInstance().getPlatformHelper().isThermal();
	}

	public boolean isFourthLevelWithThermal() {
		// The level test comes first, so the helper is only asked about thermal support when the
		// level is at least 4.
		return getSupportLevel() >= 4 && hasThermalSupport();
	}

	/**
	 * The version of the client protocol this app speaks; clients asking for a newer one are
	 * refused.
	 */
	public int getProtocolVersion() {
		return 1;
	}

	/**
	 * The file name of the saved configuration, sent to a connecting client.
	 */
	public String getConfigurationFile(Context context) {
		// Keeps only the last path segment of the configured path; for example "/a/b/config.xml"
		// gives "config.xml".
		return new File(context.getResources().getString(R.string.preferences_configuration_path)).getName();
	}

	/**
	 * The app the current session profiles, or null.
	 */
	public ApplicationInfo getApplicationInfo(Context context) {
		// The answer comes from the current profiling data held by ProfilingManager.
		return ProfilingManager.getInstance().getProfileData().getAppInfo();
	}

	/**
	 * The saved show-deltas setting, with the default AppPreferences gives; false without a
	 * service context.
	 */
	public boolean isShowDeltas() {
		Context ctx = TrepnService.getContext();
		if (ctx == null) {
			return false;
		}
		// The saved value wins. The AppPreferences default applies only when the key has never
		// been stored.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getResources().getString(R.string.preferences_saved_general_show_deltas),
				AppPreferences.getInstance().shouldShowDeltas(ctx));
	}

	/**
	 * Deltas against a baseline are offered; the show-deltas setting turns them on.
	 */
	public boolean supportsDeltas() {
		return true;
	}

	public boolean isBaseliningSupported() {
		// This and the next two methods forward to supportsDeltas, so changing that method changes
		// all three answers.
		return supportsDeltas();
	}

	public boolean isSamplingEnabled() {
		return supportsDeltas();
	}

	public boolean isDetailedEnabled() {
		return supportsDeltas();
	}

	public boolean supportsRawCurrent() {
		return true;
	}

	public boolean isRawCurrentSupported() {
		// Forwards to supportsRawCurrent, and isAveragingEnabled below forwards to
		// supportsAveragingInterval in the same way.
		return supportsRawCurrent();
	}

	public boolean supportsAveragingInterval() {
		return true;
	}

	public boolean isAveragingEnabled() {
		return supportsAveragingInterval();
	}

	public boolean supportsOverlayStatsInterval() {
		return true;
	}

	public boolean supportsDualCoreDemo() {
		return true;
	}

	public boolean supportsMulticoreDemo() {
		return true;
	}

	public boolean supportsCpuAnalysis() {
		return true;
	}

	public boolean isZoomEnabled() {
		return true;
	}

	/**
	 * Graph overlays open in the normal window range, not the full-screen one.
	 */
	public boolean isFullscreenMode() {
		return false;
	}

	/**
	 * The mpdecision actions are offered in the notification and as broadcasts.
	 */
	public boolean isMpdecisionControlEnabled() {
		return true;
	}

	/**
	 * The show and hide overlay actions are offered in the notification and as broadcasts.
	 */
	public boolean isOverlayControlEnabled() {
		return true;
	}

	public int getFpsModuleId() {
		// This and the camera and video getters return the ids recorded by handleSensorList, or -1
		// when no matching FPS sensor was recorded.
		return fpsModuleId;
	}

	public int getCameraFpsId() {
		return cameraFpsId;
	}

	public int getVideoFpsId() {
		return videoFpsId;
	}
}
