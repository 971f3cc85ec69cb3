package com.sysalix.trepn.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports a process's share of CPU ticks between samples, scaled by the frequency load factor from
 * computeCpuLoad. The tick baselines are shared by every process with the tracked uid.
 */
public class ProcessCpuSampler extends CpuSensor {
	final String statPath;

	/** Android activity manager to get a list of running processes */
	private final ActivityManager activityManager;

	private final Context context;

	/** Process UID to track */
	private int uid;

	/**
	 * This class is meant to compute the CPU load for a specific process, it computes values based
	 * on deltas from the last reading
	 * 
	 * @param context
	 * @param dbId
	 * @param metricType
	 * @param name
	 * @param uid
	 * @param msError
	 * @param statPath
	 */
	public ProcessCpuSampler(Context context,
							 int dbId,
							 MetricType metricType,
							 String name,
							 int uid,
							 String msError,
							 final String statPath) {
		super(dbId, metricType, name);
		this.context = context;
		this.uid = uid;
		this.statPath = statPath;
		lastTotalTicks = 0;
		lastProcessTicks = 0;
		coreCount = TrepnUtils.countCpuCores();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * The baselines start at 0, so the first sample divides the process's whole tick count by the
	 * whole total rather than an interval.
	 */
	int lastTotalTicks;

	String lastStatLine = "";

	int lastProcessTicks;

	private int coreCount;

	/**
	 * Sums every numeric field after the label on the first line of statPath and keeps that line
	 * in lastStatLine. Returns 0 if the file can't be opened or read.
	 */
	private int readTotalTicks() {
		BufferedReader reader = null;
		int ticks = 0;
		try {
			reader = new BufferedReader(new FileReader(statPath));

			lastStatLine = reader.readLine();
			StringTokenizer st = new StringTokenizer(lastStatLine);

			st.nextToken(); // skip word
			while (st.hasMoreTokens()) {
				ticks += Integer.valueOf(st.nextToken());
			}

			reader.close();
			reader = null;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return ticks;
	}

	/** Hash map to keep track of the state of each core */
	private final ConcurrentHashMap stateCache = new ConcurrentHashMap();

	/**
	 * Compute the CPU load for the specified process UID. Load is computed as a percentage of the
	 * total CPU load. So, if the total CPU utilization is 50%, and the process is taking all of it,
	 * the result is 50%. If the total CPU utilization is 50%, and the process uses half of it, the
	 * result is 25%
	 */
	@Override
	public void sample() {
		double cpuLoad = 0.0;
		final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo pi : runningAppProcesses) {
			if (uid != pi.uid) {
				continue;
			}

			BufferedReader reader = null;
			try {
				String path = String
						.format(context.getString(R.string.process_file_template), pi.pid);
				reader = new BufferedReader(new FileReader(path));
				String[] fragments = TextUtils.split(reader.readLine(), "\\s+");
				// Fields 13 and 14 (0-based) of a /proc/PID/stat line are utime and stime. Lines
				// with 24 or fewer fields are skipped and leave the baselines unchanged.
				if (fragments.length > 24) {
					// See proc man page for help on the /proc/PID/stat file
					// CPU load of target process as computed by Linux
					int processCpuTime1 = Integer.valueOf(fragments[13]); // utime
					int processCpuTime2 = Integer.valueOf(fragments[14]); // stime
					int processCPUTicks = (processCpuTime1 + processCpuTime2);

					// CPU load of the overall system computed by Linux
					int totalCPUTicks = readTotalTicks();

					// Use the delta to get the proportion of the two
					final int deltaProcess = processCPUTicks - lastProcessTicks;
					final int deltaTotal = totalCPUTicks - lastTotalTicks;
					// For example, a process delta of 30 and a total delta of 200 give 15.0, and a
					// load factor of 0.5 makes that 7.5, stored as 7. A factor outside (0, 1),
					// including -1.0 for no reading, leaves the share unscaled.
					if (deltaTotal > 0) {
						// Weight the process share by the frequency based load factor
						double loadFactor = computeCpuLoad();
						cpuLoad = (100.0 * deltaProcess) / deltaTotal;
						if ((loadFactor > 0) && (loadFactor < 1)) {
							cpuLoad = cpuLoad * loadFactor;
						}
					}

					// Save values for next calculation
					lastProcessTicks = processCPUTicks;
					lastTotalTicks = totalCPUTicks;
				}
				reader.close();
				reader = null;
			} catch (FileNotFoundException e) {
				// The process may have exited
			} catch (IOException e) {
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
				}
			}
			// setValue runs once per process with the uid, so with several matches the last call
			// wins. With no match, no value is set.
			setValue((int) cpuLoad);
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Computes a frequency based load factor: for each online core, the frequency weighted by the
	 * time spent in each state since the last call, relative to the core's max frequency. The sum
	 * is divided by the number of cores that had a previous reading; -1.0 if there was none.
	 */
	public double computeCpuLoad() {
		double cpuLoad = 0;
		// This local counts only cores that already had a cached record and is the divisor. It
		// shadows the field, which is the number of cores to scan.
		int coreCount = 0;

		for (int freqOnlyCoreId = 0; freqOnlyCoreId < this.coreCount; ++freqOnlyCoreId) {
			// Load check if core is online
			BufferedReader freqMaxReader = null;
			// maxFreq stays 0 when the file is missing or not numeric, and such a core is skipped
			// entirely.
			int maxFreq = 0;
			try {
				// Get the max frequency for the core
				freqMaxReader = new BufferedReader(new FileReader(
						String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", freqOnlyCoreId)));
				String line = freqMaxReader.readLine();
				maxFreq = Integer.parseInt(line);
			} catch (FileNotFoundException e) {
				// Core may be offline
			} catch (IOException e) {
			} catch (NumberFormatException e) {
			} finally {
				if (freqMaxReader != null) {
					try {
						freqMaxReader.close();
					} catch (IOException e) {
					}
				}
			}

			// Check to make sure we got a valid max frequency
			if (maxFreq > 0) {
				BufferedReader reader = null;

				// Create a record object to hold data, once data is loaded, we will
				// get our frequency, otherwise we have to store this data for
				// the next time by putting it on the stateCache map
				CoreFreqRecord record = new CoreFreqRecord(this);
				CoreFreqRecord prevRecord = (CoreFreqRecord) stateCache.get(freqOnlyCoreId);
				// If time_in_state can't be read or parsed, the core is skipped: nothing is
				// cached, counted or added to the load.
				try {
					// Get the time in states for each core
					reader = new BufferedReader(new FileReader(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/stats/time_in_state",
							freqOnlyCoreId)));
					String statRecord = null;
					while ((statRecord = reader.readLine()) != null) {
						StringTokenizer st = new StringTokenizer(statRecord);

						// Get the state data
						int freq = Integer.parseInt(st.nextToken());
						int time = Integer.parseInt(st.nextToken());

						// Create state with no utilization
						FreqStateEntry newState = new FreqStateEntry(this, freq, time);

						// If we have a cached value, calculate the utilization
						if (prevRecord != null) {
							// Used time is set only for frequencies present in the previous read.
							// New frequencies keep 0 and add nothing to the total.
							FreqStateEntry cachedState = prevRecord.getState(freq);
							if (cachedState != null) {
								int utilization = time - cachedState.getTime();
								newState.setUsedTime(utilization);
								record.addTime(utilization);
							}
						}

						// Track the state
						record.addState(newState);
					}
				} catch (FileNotFoundException e) {
					// Core may be offline
					continue;
				} catch (IOException e) {
					continue;
				} catch (NumberFormatException e) {
					continue;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}

				// Sum: For each frequency f: getUtilization(f) * f / totalTime()
				// during last interval
				double curFreq = 0.0;
				// For example, 60 units at 300000 and 40 at 600000 give a total of 100 and curFreq
				// 180000 + 240000 = 420000. Against a max of 600000, the core adds 0.7.
				if (record.getTotalTime() > 0) {
					Iterator it = record.iterator();
					while (it.hasNext()) {
						FreqStateEntry state = (FreqStateEntry) it.next();
						int st = state.getFreq();
						curFreq += (double) (state.getUsedTime() * st) / record.getTotalTime();
					}
				}

				// Save for the next iteration
				if (prevRecord == null) {
					stateCache.put(freqOnlyCoreId, record);
				} else {
					++coreCount;
					prevRecord.copyFrom(record);
				}

				// Add the percentage of the max frequency for the current core to the
				// load average
				cpuLoad += (curFreq / maxFreq);
			}
		}

		// Compute the final load average if possible
		if (coreCount > 0) {
			cpuLoad = cpuLoad / coreCount;
		} else {
			cpuLoad = -1.0; // No usable reading
		}
		return cpuLoad;
	}
}
