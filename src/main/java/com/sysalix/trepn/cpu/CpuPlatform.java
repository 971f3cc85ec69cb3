/*
 * Singleton that inspects the running device to classify its board and to pick a SensorFactory for
 * it. getSocModel reads build_id and hw_platform from sysfs. getPlatformHelper maps the resulting
 * SocModel to a factory, and for unmatched models it falls back to the ro.board.platform property
 * from getPlatformName. cpuinfoContains tells APQ8064 parts apart in both. Each of the three lazy
 * results is kept in a field once it is non-null, and later calls reuse it.
 */
package com.sysalix.trepn.cpu;

import android.os.Build;

import com.sysalix.trepn.sensors.BaseSensorSource;
import com.sysalix.trepn.sensors.BoardPowerSensorFactory;
import com.sysalix.trepn.sensors.CorePowerSensorFactory;
import com.sysalix.trepn.sensors.NullSensorFactory;
import com.sysalix.trepn.sensors.PmicPowerSensorFactory;
import com.sysalix.trepn.sensors.PowerSensorSource;
import com.sysalix.trepn.sensors.SensorFactory;
import com.sysalix.trepn.sensors.ThermalSensorSource;
import com.sysalix.trepn.sensors.ThermalSensorsPrimary;
import com.sysalix.trepn.sensors.ThermalSensorsSecondary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Locale;

public enum CpuPlatform {
	INSTANCE;

	private static final String TAG = CpuPlatform.class.getSimpleName();

	private String platformName;
	private SensorFactory platformHelper;

	private String[] socNames = { "Fluid", "Liquid", "Dragon", "MTP", "CDP",
			"Surf" };

	private SocModel socModel;

	private ApprovalState approvalState = ApprovalState.UNCHECKED;

	public static CpuPlatform getInstance() {
		return INSTANCE;
	}

	/**
	 * Case-insensitive test of the /proc/cpuinfo lines that start with Hardware. Each such line
	 * overwrites the result, so the last one decides; any failure returns what had been found
	 * before it, false if nothing.
	 */
	private boolean cpuinfoContains(String substring) {
		boolean found = false;
		BufferedReader in = null;

		try {
			in = new BufferedReader(new FileReader("/proc/cpuinfo"));

			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("Hardware")) {
					found = line.toLowerCase(Locale.US).contains(
							substring.toLowerCase(Locale.US));
				}
			}
		} catch (FileNotFoundException ex) {
			// Ignore, fall through
		} catch (IOException ex) {
			// Ignore, fall through
		} catch (Exception ex) {
			// Ignore, fall through
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}

		return found;
	}

	public boolean hasUidStats() {
		// Needs API level 12 or later; on older releases the file is not checked at all.
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
				&& (new File("/proc/uid_stat").exists());
	}

	public boolean hasCpuFreqStats() {
		// Only cpu0's frequency statistics file is probed.
		return new File("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state")
				.exists();
	}

	public SocModel getSocModel() {
		// Every branch below assigns a model, UNKNOWN included, so the sysfs files are read only
		// on the first call.
		if (socModel == null) {
			// Decide what SOC we're on: we need different strategies for
			// different SOCs.
			File file = new File("/sys/devices/soc0/build_id");
			// /sys/devices/soc0 is tried before /sys/devices/system/soc/soc0; if neither exists,
			// buildId stays empty and matches no chip number below.
			if (!file.exists()) {
				file = new File("/sys/devices/system/soc/soc0/build_id");
			}

			String buildId = "";
			if (file.exists()) {
				try {
					RandomAccessFile fp = new RandomAccessFile(file, "r");
					// Only the first line is used, trimmed; a read error leaves the empty default.
					String line = fp.readLine();
					if (line != null) {
						buildId = line.trim();
					}
					fp.close();
				} catch (FileNotFoundException ex) {
					// Ignore, fall through
				} catch (IOException ex) {
					// Ignore, fall through
				}
			}

			file = new File("/sys/devices/soc0/hw_platform");
			if (!file.exists()) {
				file = new File("/sys/devices/system/soc/soc0/hw_platform");
			}

			String hwPlatform = "";
			if (file.exists()) {
				try {
					RandomAccessFile fp = new RandomAccessFile(file, "r");
					String line = fp.readLine();
					if (line != null) {
						hwPlatform = line.trim();
					}
					fp.close();
				} catch (FileNotFoundException ex) {
					// Ignore, fall through
				} catch (IOException ex) {
					// Ignore, fall through
				}
			}

			// Only Fluid and Liquid platforms are classified, Fluid tested first; chip numbers are
			// matched as substrings of the build id in the order written, and any other platform
			// is UNKNOWN.
			if (hwPlatform.trim().contains("Fluid")) {
				if (buildId.trim().contains("8960")) {
					this.socModel = SocModel.FLUID_8960;
				} else if (buildId.trim().contains("8974")) {
					this.socModel = SocModel.FLUID_8974;
				} else {
					this.socModel = SocModel.UNKNOWN;
				}
			} else if (hwPlatform.trim().contains("Liquid")) {
				// An 8960 build id is split by cpuinfo, so this test must stay ahead of the plain
				// 8960 one. For example, Liquid with build id 8960 and a Hardware line naming
				// APQ8064 gives LIQUID_8064.
				if (buildId.trim().contains("8960")
						&& cpuinfoContains("APQ8064")) {
					this.socModel = SocModel.LIQUID_8064;
				} else if (buildId.trim().contains("8960")) {
					this.socModel = SocModel.LIQUID_8960;
				} else if (buildId.trim().contains("8064")) {
					this.socModel = SocModel.LIQUID_8064;
				} else if (buildId.trim().contains("8974")) {
					this.socModel = SocModel.LIQUID_8974;
				} else if (buildId.trim().contains("8084")) {
					this.socModel = SocModel.LIQUID_8084;
				} else if (buildId.trim().contains("8994")) {
					this.socModel = SocModel.LIQUID_8994;
				} else {
					this.socModel = SocModel.UNKNOWN;
				}
			} else {
				this.socModel = SocModel.UNKNOWN;
			}
		}

		return this.socModel;
	}

	public SensorFactory getPlatformHelper() {
		// Four SocModel values map directly; FLUID_8960, LIQUID_8960, LIQUID_8064 and UNKNOWN fall
		// back to matching the platform name.
		if (platformHelper == null) {
			SocModel soc = getSocModel();
			if (soc == SocModel.FLUID_8974) {
				this.platformHelper = new CorePowerSensorFactory();
			} else if (soc == SocModel.LIQUID_8974) {
				this.platformHelper = new PmicPowerSensorFactory();
			} else if (soc == SocModel.LIQUID_8084) {
				this.platformHelper = new BoardPowerSensorFactory();
			} else if (soc == SocModel.LIQUID_8994) {
				this.platformHelper = new PowerSensorSource();
			} else {
				String platform = getPlatformName();
				// Without a platform name no known platform matches.
				if (platform == null) {
					platform = "";
				}
				if (platform.toLowerCase(Locale.US).equalsIgnoreCase("msm8974")) {
					this.platformHelper = new ThermalSensorSource();
				} else if (platform.toLowerCase(Locale.US).equalsIgnoreCase(
						"apq8084")
						|| platform.toLowerCase(Locale.US).equalsIgnoreCase(
								"msm8084")) {
					this.platformHelper = new ThermalSensorsSecondary();
				} else if (platform.toLowerCase(Locale.US).equalsIgnoreCase(
						"apq8064")
						|| (platform.toLowerCase(Locale.US).equalsIgnoreCase(
								"msm8960") && cpuinfoContains("APQ8064"))) {
					// Reached for apq8064, or for msm8960 whose cpuinfo names APQ8064; msm8960
					// without that name ends at NullSensorFactory.
					this.platformHelper = new ThermalSensorsPrimary();
				} else if (platform.toLowerCase(Locale.US).equalsIgnoreCase(
						"msm8994")) {
					this.platformHelper = new BaseSensorSource();
				} else {
					this.platformHelper = new NullSensorFactory();
				}
			}
		}
		return this.platformHelper;
	}

	public String getPlatformName() {
		// Only the first output line is kept. If getprop fails or prints nothing, platformName
		// stays null and the next call runs the command again.
		if (platformName == null) {
			try {
				Process process = Runtime.getRuntime().exec(
						"/system/bin/getprop ro.board.platform");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				platformName = in.readLine();
				in.close();
			} catch (Exception ex) {
				// Ignore -- return null
			}
		}

		return platformName;
	}
}
