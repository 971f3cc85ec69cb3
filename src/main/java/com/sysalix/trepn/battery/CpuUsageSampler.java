package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Computes each core's busy share from the stat file at getPath and scales it by the core's
 * average frequency over its max. The per-core results are summed and divided by coreCount.
 */
public class CpuUsageSampler extends CpuSensor {

	private final ConcurrentHashMap coreRecords = new ConcurrentHashMap();

	private int coreCount;

	/**
	 * Public ctor
	 * 
	 * @param db_id
	 * @param type
	 * @param name
	 * @param description
	 * @param path
	 */
	public CpuUsageSampler(final int db_id,
						   final MetricType type,
						   final String name,
						   final String description,
						   final String path) {
		super(db_id, type, name, description, path);
		coreCount = TrepnUtils.countCpuCores();
	}

	/**
	 * Scales the core load by the core's time weighted frequency relative to its max frequency,
	 * returns 0.0 when that can't be read
	 */
	public double computeCoreUsage(int coreId, double curUtilization, CpuTimeRecord prevRecord) {
		double curFreq = 0.0;
		int maxFreq = 0;
		BufferedReader reader = null;
		if (prevRecord == null) {
			// Can't compute load w/o a previous record
			return curFreq;
		}

		// Load check if core is online
		BufferedReader freqMaxReader = null;
		try {
			// Get the max frequency for the core
			freqMaxReader = new BufferedReader(new FileReader(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",
					coreId)));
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
			// A fresh record has no entries, so a core's first call here only seeds the frequency
			// baseline and returns 0.
			final CpuTimeRecord record = new CpuTimeRecord(this);
			try {
				reader = new BufferedReader(new FileReader(
						String.format("/sys/devices/system/cpu/cpu%d/cpufreq/stats/time_in_state",
								coreId)));
				for (String line; ((line = reader.readLine()) != null); line = null) {
					final StringTokenizer st = new StringTokenizer(line);

					final int freq = Integer.parseInt(st.nextToken());
					final int nanos = Integer.parseInt(st.nextToken());

					CpuTimeEntry curEntry = new CpuTimeEntry(this, freq, nanos);

					if (prevRecord != null) {
						final CpuTimeEntry prevEntry = prevRecord.getEntry(freq);
						if (prevEntry != null) {
							final int usedTime = (nanos - prevEntry.getTime());
							curEntry.setUsedTime(usedTime);
							record.addTotalTime(usedTime);
						}
					}

					record.addEntry(curEntry);
				}
			} catch (FileNotFoundException e) {
				// Core may be offline or not readable by us
				return 0.0;
			} catch (IOException e) {
				// Try again next time
				return 0.0;
			} catch (NumberFormatException e) {
				// Bad data format
				return 0.0;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}

			// Sum: For each frequency f: getUtilization(f) * f / totalTime() during last interval
			if (record.getTotalTime() > 0) {
				final Iterator it = record.iterator();
				while (it.hasNext()) {
					final CpuTimeEntry freq = (CpuTimeEntry) it.next();
					final int st = freq.getFreq();
					curFreq += ((double) (freq.getUsedTime() * st) / record.getTotalTime());
				}
			}

			// Save for the next iteration
			prevRecord.copyFrom(record);
			// For example, a 15% busy share and curFreq 420000 against a max of 600000 give 15 *
			// 0.7 = 10.5.
			return curUtilization * curFreq / maxFreq;
		}

		// No valid max frequency
		return 0.0;
	}

	@Override
	public void sample() {
		double coreTotal = 0;
		int numUsableCores = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(getPath()));
			// The first line is the aggregate entry and is skipped. The loop then reads each
			// per-core line and takes the core index from its cpu label.
			String line = reader.readLine();
			int cpuIdx = 0;
			while (((line = reader.readLine()) != null) && line.startsWith("cpu")) {
				cpuIdx = parseCoreIndex(line);

				if ((cpuIdx >= 0) && (cpuIdx < coreCount)) {
					final StringTokenizer st = new StringTokenizer(line);
					int idx = 0;
					long total = 0;
					long idle = 0;
					long busy = 0;
					long iowait = 0;

					st.nextToken(); // Skip the cpu label
					while (st.hasMoreTokens()) {
						idx++;
						final int amt = Integer.parseInt(st.nextToken());
						total += amt;
						// Fields are counted from 1 after the label. Field 4 (idle) and field 5
						// (iowait) are kept out of busy, but every field goes into total. For
						// example, 100 0 50 800 50 gives a total of 1000 and busy of 150.
						switch (idx) {
							case 4:
								idle = amt;
								break;
							case 5:
								iowait = amt;
								break;
							default:
								busy += amt;
								break;
						}
					}

					// Get the last stat value, save it for next time
					CpuTimeRecord curRecord = (CpuTimeRecord) coreRecords.get(cpuIdx);
					if (curRecord != null) {
						final long prevBusy = curRecord.getLastBusy();
						final long prevTotal = curRecord.getLastTotal();
						double coreUsage = 0;
						// For example, busy rising by 30 while total rises by 200 gives 15.0. With
						// no increase in total, the share stays 0.
						if ((total - prevTotal) > 0) {
							coreUsage = ((double) (busy - prevBusy) / (total - prevTotal)) * 100.0;
						}
						coreUsage = computeCoreUsage(cpuIdx, coreUsage, curRecord);
						if (coreUsage != -1.0) {
							// Add usage to total, we'll compute the average later
							++numUsableCores;
							coreTotal += coreUsage;
						}

						// Save for next interval
						curRecord.setLastBusy(busy);
						curRecord.setLastTotal(total);
					} else {
						// A core's first sample only creates its record and adds nothing to
						// coreTotal.
						curRecord = new CpuTimeRecord(this);
						coreRecords.put(cpuIdx, curRecord);
					}
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignore) {
			}

		}

		// coreTotal is truncated to int before dividing by coreCount. A result outside 0..100 is
		// not passed to setValue.
		int value = ((int) coreTotal / coreCount);
		if ((value >= 0) && (value <= 100)) {
			setValue(value);
		}
	}

	@Override
	public boolean isCumulative() {
		return true;
	}

	private static int parseCoreIndex(final String line) {
		final String label = new StringTokenizer(line).nextToken();
		try {
			return Integer.parseInt(label.substring(3));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
