package com.sysalix.trepn.control;

import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.SessionState;

import java.io.File;
import java.util.ArrayList;

public interface TrepnController {

    ErrorCode applyApplicationSettings(String packageName);

    ErrorCode clearApplication(String packageName);

    ErrorCode enableApplication(String packageName);

    String getProfileName();

    long getProfilingDuration() throws ErrorBase;

    SessionState getProfilingState();

    File getOutputFile() throws ErrorBase;

    ErrorCode launchApplication(String packageName, int timeDelay,
            String newName);

    ErrorCode setApplicationEnabled(String packageName, boolean enable);

    ErrorCode setGeneralBooleanPreference(int id, boolean enable);

    ErrorCode setGeneralIntPreference(int id, int value);

    ErrorCode setGeneralStringPreference(int id, String value);

    ErrorCode setMpdecisionEnabled(boolean prevent, boolean enable);

    ErrorCode setOverlaysVisible(boolean visible);

    ErrorCode setPreferenceValue(int id, int widthValue, int heightValue);

    ErrorCode setSensorParameters(int id, String iconLink, String sensorUnit,
            int outputType, int orientation, int reference, int subsampling);

    ErrorCode setSensorState(String name, boolean visible, boolean refresh);

    ErrorCode setSettingValue(String id, String value);

    ErrorCode stopTrepn();

    ErrorCode setSensors(int[] sensorIds) throws ErrorBase;

    int[] getSensorIds() throws ErrorBase;

    ErrorCode loadPreferences(File file)
            throws ErrorBase;

    File getLogFile() throws ErrorBase;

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
