/*
 * Declares the external control surface of the profiler: saving and loading configurations and
 * preferences, starting and stopping profiling, launching an application to profile, positioning
 * and creating overlays, CPU and overlay control, CSV export, and querying sensors, samples and
 * statistics. Most commands report their outcome as an ErrorCode. The queries that depend on
 * stored or live session data declare ErrorBase instead. Overloads of startProfiling and
 * saveConfiguration let callers either take defaults or pass the flags explicitly.
 */
package com.sysalix.trepn.control;

import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.SessionState;

import java.io.File;
import java.util.ArrayList;

public interface TrepnController {

    ErrorCode saveConfiguration(String name);

    ErrorCode loadConfiguration(String name);

    ErrorCode startProfiling(String databaseName);

    String getVersionName();

    long getSessionId() throws ErrorBase;

    SessionState getProfilingState();

    File getConfigurationFile() throws ErrorBase;

    ErrorCode launchApplication(String packageName, int timeDelay,
            String newName);

    ErrorCode startProfiling(String databaseName, boolean allowCharger);

    ErrorCode setGeneralBooleanPreference(int id, boolean enable);

    ErrorCode setGeneralIntPreference(int id, int value);

    ErrorCode setGeneralStringPreference(int id, String value);

    ErrorCode setMpdecisionEnabled(boolean enabled, boolean bringCpusOnline);

    ErrorCode setOverlaysVisible(boolean visible);

    ErrorCode setOverlayLocation(int overlayId, int x, int y);

    ErrorCode createOverlay(int overlayId, String type, String title,
            int firstDataPoint, int firstDataPointColor, int secondDataPoint, int secondDataPointColor);

    ErrorCode saveConfiguration(String name, boolean overwrite, boolean requireParent);

    ErrorCode exportToCsv(String databaseName, String csvName);

    ErrorCode stopTrepn();

    ErrorCode setSensors(int[] sensorIds) throws ErrorBase;

    int[] getSensorIds() throws ErrorBase;

    ErrorCode loadPreferences(File file)
            throws ErrorBase;

    File getCapabilitiesFile() throws ErrorBase;

    ArrayList getSensorList();

    MetricSeries
            getSensorSample(int sensorID, long fromTimestamp, long toTimestamp,
                    int subsampling) throws ErrorBase;

    MetricSeries
            getApplicationSample(int processID, long fromTimestamp,
                    long toTimestamp, int subsampling) throws ErrorBase;

    ArrayList getApplicationStats() throws ErrorBase;

    ArrayList getWakelockStats() throws ErrorBase;

    ArrayList getWifilockStats() throws ErrorBase;

}
