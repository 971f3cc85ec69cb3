/*
 * Holds the data of one profiling session: target app, timing, data point count, display flags,
 * overlay preset and database file. Several getters fill values lazily and keep them: getDate and
 * getCachedTimestamp from timestamp, getDatabaseName from the app name and date, and null app name
 * or category strings replaced by "". State changes go through applyState, which also refreshes
 * the notification and writes the state file. Sessions sort by session name, which comes from the
 * database file name.
 */
package com.sysalix.trepn.data.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.CpuPlatform;
import com.sysalix.trepn.notification.NotificationHelper;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileSession implements Comparable
{
    private static final String TAG = ProfileSession.class.getSimpleName();

    /**
     * -1 means not yet cached. getCachedTimestamp fills it from timestamp once timestamp is
     * nonzero, and setTimestamp overwrites it directly.
     */
    private long          cachedTimestamp = -1;

    private ApplicationInfo appInfo;                // Session app info object
    private String        appName         = "";     // Session app name
    private String        packageName     = "";     // Session package name
    private String        appCategory;              // Session app category
    private String        gameCategory;             // Session game category
    private long          duration;                 // Duration of session in millis
    private boolean       showDeltas      = true;
    private SessionState  state           = SessionState.NOT_RUNNING;
    private OverlayPreset preset          = OverlayPreset.ADVANCED;
    private boolean       autoStart       = true;
    private Date          date;                     // Time/Date of session
    private long          timestamp;                // time/Date of session (epoch)
    private long          startTime;                // Start time of session
    private long          endTime;                  // End time of session
    private long          uptime;                   // Total session uptime (millis)
    private long          limit           = -1;
    private int           dataPointCount;
    private String        timeZoneId;
    private boolean       showAppStats    = false;
    private boolean       perAppNetworkStatsSupported = false;
    /**
     * This is set only through the boolean constructor, which the long constructor calls with
     * true. The no-arg constructor leaves it false.
     */
    private boolean       initialized;
    private long          totalElapsed;
    private boolean       averageFrequency = false;
    private String        databaseName    = "";     // Trepn database name
    private File          databaseFile;             // Database file
    private boolean       keepData        = true;

    public ProfileSession()
    {
        // The state is assigned directly rather than through setState. Constructing a session
        // therefore shows no notification and writes no state file.
        state = SessionState.NOT_RUNNING;
        // The starting perAppNetworkStatsSupported flag depends on whether the CPU platform
        // reports per-UID stats.
        setPerAppNetworkStatsSupported(CpuPlatform.getInstance().hasUidStats());
    }

    public ProfileSession(File databaseFile, long cachedTimestamp, long timestamp, long uptime,
            int dataPointCount, String appName, String packageName, String version,
            boolean showDeltas, boolean showAppStats, boolean perAppNetworkStatsSupported,
            String timeZoneId, String appCategory, String gameCategory)
    {
        // Chains to the no-arg constructor first, so perAppNetworkStatsSupported is set from UID
        // stats and then replaced by setPerAppNetworkStatsSupported below. Sessions built from
        // stored fields are marked initialized.
        this(true);
        this.databaseFile = databaseFile;
        this.cachedTimestamp = cachedTimestamp;
        this.timestamp = timestamp;
        // This goes through setUptime, which accepts only values at or above the current uptime (0
        // here). A negative stored uptime therefore leaves uptime at 0.
        this.setUptime(uptime);
        this.dataPointCount = dataPointCount;
        this.appName = appName;
        this.packageName = packageName;
        this.version = version;
        this.showDeltas = showDeltas;
        this.showAppStats = showAppStats;
        setPerAppNetworkStatsSupported(perAppNetworkStatsSupported);
        this.timeZoneId = timeZoneId;
        this.appCategory = appCategory;
        this.gameCategory = gameCategory;
    }

    public ProfileSession(boolean initialized)
    {
        // Chaining to this() first means the UID-stats flag is set before initialized is recorded.
        this();
        this.initialized = initialized;
    }

    public boolean isShowAppStats()
    {
        return showAppStats;
    }

    public boolean isPerAppNetworkStatsSupported()
    {
        return perAppNetworkStatsSupported;
    }

    public boolean isAverageFrequency()
    {
        return averageFrequency;
    }

    public boolean isKeepData()
    {
        return keepData;
    }

    public boolean isAutoStart()
    {
        return autoStart;
    }

    /**
     * A null appCategory is replaced by "" on read, so callers never get null.
     */
    public String getAppCategory()
    {
        if (appCategory == null)
        {
            appCategory = "";
        }
        return appCategory;
    }

    public String getGameCategory()
    {
        // This uses the same null-to-"" replacement as getAppCategory, and the field itself is
        // overwritten.
        if (gameCategory == null)
        {
            gameCategory = "";
        }
        return gameCategory;
    }

    public int compareBySessionName(ProfileSession another)
    {
        // The result is 0 when either session has no database file or the other session is null.
        // Such sessions compare equal to everything.
        return (getSessionName() == null || another == null || another.getSessionName() == null) ? 0
                : getSessionName().compareTo(another.getSessionName());
    }

    public Date getDate()
    {
        // The Date is built from timestamp on the first call and then kept. A later setTimestamp
        // does not replace it.
        if (date == null)
        {
            date = new Date(timestamp);
        }
        return date;
    }

    public void setDataPointCount(int i)
    {
        dataPointCount = i;
    }

    /**
     * Synchronized so that concurrent updates see a consistent maximum. Smaller values are
     * ignored: with uptime 5000, setUptime(3000) leaves 5000 in place.
     */
    public synchronized void setUptime(long u)
    {
        if (u >= uptime)
        {
            uptime = u;
        }
    }

    public void setAppInfo(ApplicationInfo appInfo)
    {
        this.appInfo = appInfo;
        // A null appInfo clears the stored info but keeps the previous package name.
        if (appInfo != null)
        {
            packageName = appInfo.packageName;
        }
    }

    public void setState(SessionState s)
    {
        applyState(s, SessionAction.DEFAULT);
    }

    public void applyState(SessionState s, SessionAction a)
    {
        // The action is stored on the SessionState enum constant itself. Every holder of that
        // constant sees the same action.
        s.setAction(a);
        state = s;

        // The notification is refreshed only when the service context exists, but the state file
        // is written either way. The new state is assigned before both calls run.
        Context context = TrepnService.getContext();
        if (context != null)
        {
            NotificationHelper.getInstance().showNotification(context);
        }
        com.sysalix.trepn.utilities.TrepnUtils.writeStateFile();
    }

    public void setPreset(OverlayPreset p)
    {
        preset = p;
    }

    public void setDatabaseFile(File databaseFile)
    {
        this.databaseFile = databaseFile;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setShowDeltas(boolean showDeltas)
    {
        this.showDeltas = showDeltas;
    }

    public long getUptime()
    {
        return uptime;
    }

    public void setTotalElapsed(long totalElapsed2)
    {
        totalElapsed = totalElapsed2;
    }

    public void setPackageName(String name)
    {
        packageName = name;
    }

    public void setShowAppStats(boolean s)
    {
        showAppStats = s;
    }

    public String formatShortDuration()
    {
        // Format the session uptime as hours, minutes and seconds
        String time = "";
        // Sub-second remainders are dropped by the integer division. For example, 3,725,000 ms
        // gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the result is "1 hr 2m 5s".
        // 45,000 ms gives "45s".
        long seconds = uptime / 1000;
        long minutes = 0;
        long hours = 0;

        hours = seconds / 3600;
        if (hours > 0)
        {
            time += String.valueOf(hours) + " hr ";
        }

        minutes = (seconds - (hours * 3600)) / 60;
        // Minutes are printed whenever hours are, even when zero: 3,605,000 ms gives "1 hr 0m 5s".
        if (hours > 0 || minutes > 0)
        {
            time += String.valueOf(minutes) + "m ";
        }

        seconds = seconds - (hours * 3600) - (minutes * 60);
        time += String.valueOf(seconds) + "s";

        return time;
    }

    public void setStartTime(long startTime2)
    {
        startTime = startTime2;
    }

    public void setDatabaseName(String name)
    {
        // A null name, or one that is blank after trimming, is ignored and the previous name is
        // kept. The suffix is appended only when a context is available to supply it, e.g. "run1"
        // becomes "run1" plus the database suffix. Without a context the trimmed name is stored as
        // given.
        if (name != null)
        {
            Context context = TrepnService.getContext();
            name = name.trim();
            if (!TrepnUtils.isNullOrEmpty(name))
            {
                if (context != null)
                {
                    String extension = context.getResources().getString(R.string.database_suffix);
                    if (!name.endsWith(extension))
                    {
                        name += extension;
                    }
                }
                databaseName = name;
            }
        }
    }

    public void setPerAppNetworkStatsSupported(boolean r)
    {
        perAppNetworkStatsSupported = r;
    }

    @Override
    public int compareTo(Object another)
    {
        // The argument is cast to ProfileSession, so any other type throws ClassCastException. A
        // null argument passes the cast, and compareBySessionName then returns 0.
        return compareBySessionName((ProfileSession) another);
    }

    public String formatLongDuration()
    {
        // Format the session uptime as hours, minutes and seconds
        String time = "";
        // This uses the same arithmetic as formatShortDuration with longer unit labels: 3,725,000
        // ms gives "1h 2 min 5 sec".
        long seconds = uptime / 1000;
        long minutes = 0;
        long hours = 0;

        hours = seconds / 3600;
        if (hours > 0)
        {
            time += String.valueOf(hours) + "h ";
        }

        minutes = (seconds - (hours * 3600)) / 60;
        if (hours > 0 || minutes > 0)
        {
            time += String.valueOf(minutes) + " min ";
        }

        seconds = seconds - (hours * 3600) - (minutes * 60);
        time += String.valueOf(seconds) + " sec";

        return time;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setDuration(long duration2)
    {
        duration = duration2;
    }

    public void setTimeZoneId(String timeZoneId)
    {
        this.timeZoneId = timeZoneId;
    }

    public void setAverageFrequency(boolean b)
    {
        averageFrequency = b;
    }

    public int getDataPointCount()
    {
        return dataPointCount;
    }

    public void setCachedTimestamp(long cachedTimestamp)
    {
        this.cachedTimestamp = cachedTimestamp;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setKeepData(boolean keepData)
    {
        this.keepData = keepData;
    }

    public File getDatabaseFile()
    {
        return databaseFile;
    }

    public void setTimestamp(long timestamp)
    {
        // The cached timestamp is updated too, so getCachedTimestamp returns the new value at
        // once.
        this.timestamp = timestamp;
        setCachedTimestamp(timestamp);
    }

    public void setAppCategory(String appCategory)
    {
        this.appCategory = appCategory;
    }

    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    public String getSessionName()
    {
        // As many trailing characters as ".db" has (three) are removed, e.g. "run1.db" gives
        // "run1". Without a database file the result is null.
        return (databaseFile == null) ? null : databaseFile.getName().substring(0,
                databaseFile.getName().length() - ".db".length());
    }

    public void setEndTime(long endTime2)
    {
        endTime = endTime2;

    }

    public void setGameCategory(String gameCategory)
    {
        this.gameCategory = gameCategory;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setLimit(long limit)
    {
        this.limit = limit;
    }

    public SessionState getState()
    {
        return state;
    }

    public OverlayPreset getPreset()
    {
        return preset;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public String getDatabaseName()
    {
        // The name is built once and stored. It is the prefix, then getDate formatted with the
        // resource pattern, then the suffix. Locale.US keeps the formatted date independent of the
        // device locale. Without a context the field stays empty and "" is returned.
        if (TrepnUtils.isNullOrEmpty(databaseName))
        {
            Context context = TrepnService.getContext();
            if (context != null)
            {
                SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(
                        R.string.database_date_format), Locale.US);
                String date = format.format(getDate());
                databaseName = buildDatabasePrefix() + date
                        + context.getResources().getString(R.string.database_suffix);
            }
        }
        return databaseName;
    }

    public String buildDatabasePrefix()
    {
        // The result is null when there is no context. A blank app name gives the bare prefix
        // resource.
        String prefix = null;

        Context context = TrepnService.getContext();
        if (context != null)
        {
            prefix = getAppName().trim();
            if (TrepnUtils.isNullOrEmpty(prefix))
            {
                prefix = context.getResources().getString(R.string.database_prefix);
            }
            else
            {
                try
                {
                    // Spaces and each reserved character become underscores. For example, "My
                    // App:2" becomes "My_App_2", and the result is the prefix resource followed by
                    // "My_App_2_".
                    prefix = prefix.replaceAll(" ", "_");
                    // Replace characters that are not allowed in file names
                    String[] reserved = {"\\|", "\\\\", "\\?", "\\*", "<", "\"", ":", ">", "/"};
                    for (String pattern : reserved)
                    {
                        prefix = prefix.replaceAll(pattern, "_");
                    }
                }
                catch (Exception e)
                {
                    // If replacing fails, the result becomes null, and the check below then falls
                    // back to the bare prefix resource.
                    prefix = null;
                }

                if (prefix == null || !com.sysalix.trepn.utilities.TrepnUtils.isValidFileName(prefix))
                {
                    prefix = context.getResources().getString(R.string.database_prefix);
                }
                else
                {
                    prefix = context.getResources().getString(R.string.database_prefix)
                            + prefix
                            + "_";
                }
            }
        }

        return prefix;
    }

    public long getTotalElapsed()
    {
        return totalElapsed;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isShowDeltas()
    {
        // The stored flag applies only while sampling is enabled in the general settings.
        // Otherwise deltas always count as shown.
        return AppPreferences.getInstance().getGeneralSettings().isSamplingEnabled() ? showDeltas
                : true;
    }

    public String formatRemainingTime()
    {
        return TrepnUtils.msToSeconds(getRemainingMillis()) + " sec";
    }

    public long getRemainingMillis()
    {
        // The session ends at startTime plus duration, and the result goes negative once that
        // moment has passed. Example: start 10,000, duration 60,000 and now 25,000 give 45,000.
        return duration + startTime - System.currentTimeMillis();
    }

    public long getCachedTimestamp()
    {
        // A zero timestamp leaves the cache at -1, so the lookup is retried on the next call.
        if (cachedTimestamp == -1)
        {
            long timestamp = getTimestamp();
            if (timestamp != 0)
            {
                cachedTimestamp = timestamp;
            }
        }

        return cachedTimestamp;
    }

    @Override
    public String toString()
    {
        return packageName + " " + timestamp + " " + getDataPointCount() + " " + uptime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public long getLimit()
    {
        return limit;
    }

    public String getTimeZoneId()
    {
        return timeZoneId;
    }

    public ApplicationInfo getAppInfo()
    {
        return appInfo;
    }

    public String getAppName()
    {
        if (appName == null)
        {
            appName = "";
        }
        return appName;
    }

    public boolean hasDatabaseName()
    {
        // This reads the field directly, so unlike getDatabaseName it never generates a name.
        return !TrepnUtils.isNullOrEmpty(databaseName);
    }

    /**
     * Starts as "" but can become null through setVersion or the long constructor.
     */
    private String version = "";
}
