/*
 * Shows a summary report for the profiling session held by the ProfilingManager singleton and can
 * send the same figures as an HTML file. onCreate loads the session, then populateReport fills the
 * layout from the session, the statistics registry and the time statistics. onConfigurationChanged
 * re-inflates the layout and fills it again from the same stored session. emailReport gathers the
 * values again, mostly through SensorManager sensors, writes an .htm file to external storage and
 * opens a send chooser with the file attached. While in the foreground the activity listens on
 * UiEventBus, and it closes itself when the session is no longer analyzing or saving, when an exit
 * error is pending, or when a SHOW_MAIN_ACTIVITY event arrives.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.StatisticsRegistry;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.BatteryVoltageSource;
import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Receives bus notifications through onNotify, which casts each one to UiEvent and hands it to
 * onSensorEvent.
 */
public class TuneupKitReportActivity extends AppCompatActivity implements UiEventListener
{
  private static final String TAG = TuneupKitReportActivity.class.getSimpleName();

  /**
   * Set once by loadSession in onCreate and read by populateReport and emailReport. A null value
   * means the activity is finishing. onResume reads its own local variable and never updates this
   * field.
   */
  private ProfileSession session;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The base call must run before setContentView so the AppCompat delegate is ready to install
    // the layout and toolbar.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tuneupkit_report);

    // Runs before populateReport because that method reads the session field. When loadSession
    // calls finish(), the remaining steps still run; populateReport skips its work on a null
    // session, and the toolbar and buttons are still wired.
    loadSession();

    setupToolbar();
    populateReport();
    setupButtons();
  }

  /**
   * Android calls this in place of recreating the activity only for changes the activity declares
   * it handles. The activity object, and with it the session field, survive, so nothing is
   * reloaded here.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // Replaces every view, including per-core rows added earlier, so the report must be filled
    // again. Without the next three calls the new views would show only their layout defaults.
    // Because the per-core container is new, refilling does not duplicate rows.
    setContentView(R.layout.tuneupkit_report);

    setupToolbar();
    populateReport();
    setupButtons();
  }

  /**
   * The null check lets a layout without a toolbar id skip action bar setup. After
   * setSupportActionBar, getSupportActionBar returns the toolbar's bar, so the two chained calls
   * below are not null there.
   */
  private void setupToolbar() {
    Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
    if (toolbar != null) {
      toolbar.setTitle(getResources().getString(R.string.tuneupkit_report_toolbar_title));
      setSupportActionBar(toolbar);
      // The up arrow shown here sends android.R.id.home to onOptionsItemSelected, which finishes
      // the activity.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
  }

  /**
   * finish() only schedules the close and does not stop onCreate, so every later reader of the
   * session field must check it for null.
   */
  private void loadSession() {
    session = ProfilingManager.getInstance().getProfileData();

    if (session == null) {
      finish();
    }
  }

  /**
   * Fills every report view in one pass. The whole body sits in a catch-all, so an exception in
   * any step stops filling at that point and leaves the later views as inflated. The steps are
   * ordered because one DecimalFormat is shared and its digit settings are switched for some rows
   * and then restored.
   */
  private void populateReport() {
    if (session != null) {
      try {
        // With no registry nothing is filled, and every view keeps its layout text.
        StatisticsRegistry stats = ProfilingManager.getInstance().getStatsHolder().getSensorStats();
        if (stats != null) {
          // Prefers the ApplicationInfo stored in the session. If that is absent, the package
          // manager is asked by package name. If the package is not installed, packageInfo stays
          // null, and the name fallback and icon below are skipped.
          ApplicationInfo packageInfo = session.getAppInfo();
          if (packageInfo == null) {
            try {
              packageInfo = getPackageManager().getApplicationInfo(session.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
              // We'll just go with the placeholder text
            }
          }

          // Fixed to exactly one fraction digit, so 37.46 prints as "37.5" and 12 prints as
          // "12.0". The default pattern uses locale grouping, so 1234.5 prints as "1,234.5" in an
          // English locale.
          DecimalFormat decimalFormat = new DecimalFormat();
          decimalFormat.setMinimumFractionDigits(1);
          decimalFormat.setMaximumFractionDigits(1);

          TextView tv = (TextView) findViewById(R.id.report_device);
          DeviceInfo deviceInfo = ProfilingManager.getInstance().getDeviceInfo();
          if (deviceInfo != null) {
            String manufacturer = deviceInfo.getManufacturer();
            String model = deviceInfo.getModel();
            // Locale.US makes the upper-casing independent of the device language, so letters such
            // as i are not mapped to locale-specific capitals.
            tv.setText((manufacturer + " " + model).toUpperCase(Locale.US));
          }

          tv = (TextView) findViewById(R.id.report_app_name);
          String appName = session.getAppName();
          // The package label is used only when the session name is null or empty and package info
          // exists. In every other case the session's own name is shown, even if it is empty.
          tv.setText(
              ((packageInfo != null) && (TrepnUtils.isNullOrEmpty(appName)))
                  ? packageInfo.loadLabel(getPackageManager()).toString() : appName
          );

          if (packageInfo != null) {
            ImageView iv = (ImageView) findViewById(R.id.report_app_icon);
            iv.setImageDrawable(packageInfo.loadIcon(getPackageManager()));
          }

          tv = (TextView) findViewById(R.id.report_app_category);
          // When the category equals the localized game category string, the game sub-category is
          // appended, giving "<category>: <game category>". Any other category is shown alone.
          // getAppCategory must not return null, because equals is called on it.
          if (session.getAppCategory().equals(getResources().getString(R.string.tuneupkit_settings_dialog_app_category_game))) {
            tv.setText(session.getAppCategory() + ": " + session.getGameCategory());
          } else {
            tv.setText(session.getAppCategory());
          }

          tv = (TextView) findViewById(R.id.report_duration);
          tv.setText(session.formatLongDuration());

          // The average comes from the sensor's statistics and the maximum from the time
          // statistics. Both rows are gated on this one lookup, so a missing CPU sensor shows "not
          // available" in both.
          SensorStatistics s = stats.getStatistics(getResources().getInteger(R.integer.sensor_cpu_overall_load));
          tv = (TextView) findViewById(R.id.report_cpu_load_average);
          if (s != null) {
            double average = s.getAverage();
            // Load values carry no space before the unit, unlike frequency and power, which add "
            // " between number and unit.
            tv.setText(decimalFormat.format(average) + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }
          tv = (TextView) findViewById(R.id.report_cpu_load_max);
          if (s != null) {
            float max = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getCpuLoadMax();
            tv.setText(decimalFormat.format(max) + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          LayoutInflater inflater = (LayoutInflater) getSystemService(
              Context.LAYOUT_INFLATER_SERVICE
          );
          // Rows are inflated into this container, which setContentView has just recreated, so it
          // starts empty on every pass.
          LinearLayout layout = (LinearLayout) findViewById(R.id.report_per_core_load);

          int i = 0;
          // Per-core sensor ids are taken as consecutive from the core-0 id. The loop stops at the
          // first id without statistics. For example, with four cores recorded it adds rows for
          // cpuStart to cpuStart+3 and ends at cpuStart+4. A gap in the ids ends the list early.
          int cpuStart = getResources().getInteger(R.integer.sensor_cpu_0_load);
          while (stats.hasStatistics(cpuStart + i)) {
            s = stats.getStatistics(cpuStart + i);
            // If hasStatistics is true but the lookup returns null, that core gets no row, and i
            // still advances so the loop moves on.
            if (s != null) {
              // Passing the container with attachToRoot false gives the row the container's layout
              // parameters without adding it yet. addView below attaches it after its texts are
              // set.
              RelativeLayout statLayout = (RelativeLayout) inflater.inflate(
                  R.layout.tuneupkit_report_item, layout, false
              );

              double average = s.getAverage();

              tv = (TextView) statLayout.findViewById(R.id.report_row_label);
              // The template gets the sensor name in upper case as its single format argument.
              tv.setText(
                  String.format(
                      getResources().getString(R.string.tuneupkit_report_label_cpu_x_load_template),
                      s.getSensorName().toUpperCase(Locale.US)
                  )
              );

              tv = (TextView) statLayout.findViewById(R.id.report_row_value);
              tv.setText(decimalFormat.format(average) + s.getSensorType().getShortUnit());

              layout.addView(statLayout);
            }
            i++;
          }

          // GPU load follows the same pattern as CPU load: average from the registry, maximum from
          // the time statistics, and both gated on the same sensor lookup.
          s = stats.getStatistics(getResources().getInteger(R.integer.sensor_gpu_load));
          tv = (TextView) findViewById(R.id.report_gpu_load_average);
          if (s != null) {
            double average = s.getAverage();
            tv.setText(decimalFormat.format(average) + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }
          tv = (TextView) findViewById(R.id.report_gpu_load_max);
          if (s != null) {
            float max = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getGpuLoadMax();
            tv.setText(decimalFormat.format(max) + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // Frequency is divided by the sensor type's scale and printed with no fraction digits.
          // For example, an average of 450000 with scale 1000 prints as "450" followed by a space
          // and the unit. The cast to float makes the division fractional before formatting.
          s = stats.getStatistics(getResources().getInteger(R.integer.sensor_gpu_frequency));
          tv = (TextView) findViewById(R.id.report_gpu_frequency_average);
          if (s != null) {
            double average = s.getAverage() / ((float) s.getSensorType().getScale());
            decimalFormat.setMinimumFractionDigits(0);
            decimalFormat.setMaximumFractionDigits(0);
            tv.setText(decimalFormat.format(average) + " " + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // Restores one fraction digit. The power and temperature rows below depend on this.
          decimalFormat.setMinimumFractionDigits(1);
          decimalFormat.setMaximumFractionDigits(1);

          // Power average and peak both use the battery sensor's scale and unit. The peak value
          // from the time statistics is cast to float first, so an integer peak is not truncated
          // by an integer division.
          s = stats.getStatistics(getResources().getInteger(R.integer.sensor_battery));
          tv = (TextView) findViewById(R.id.report_power_average);
          if (s != null) {
            double average = s.getAverage() / ((float) s.getSensorType().getScale());
            tv.setText(decimalFormat.format(average) + " " + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }
          tv = (TextView) findViewById(R.id.report_power_peak);
          if (s != null) {
            double peak = ((float) ProfilingManager.getInstance().getStatsHolder().getTimeStats()
                .getPowerPeak()) / s.getSensorType().getScale();
            tv.setText(decimalFormat.format(peak) + " " + s.getSensorType().getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // Temperature rows hide their whole container with GONE instead of showing "not
          // available". An average of exactly 0 or -10000 is hidden as well as a missing sensor.
          // The value is divided by the scale only after the check.
          s = stats.getStatistics(getResources().getInteger(R.integer.sensor_battery_temperature));
          RelativeLayout container = (RelativeLayout) findViewById(
              R.id.report_battery_temp_average_container
          );
          tv = (TextView) findViewById(R.id.report_battery_temp_average);
          if (s != null) {
            double average = s.getAverage();
            if (average != 0.0 && average != -10000.0) {
              tv.setText(decimalFormat.format(average / s.getSensorType().getScale()) + s.getSensorType().getShortUnit());
            } else {
              container.setVisibility(View.GONE);
            }
          } else {
            container.setVisibility(View.GONE);
          }

          // Processor Temp Initial
          s = ProfilingManager.getInstance().getStatsHolder().getSensorStats()
              .getStatistics(getResources().getInteger(R.integer.sensor_thermal_main));
          // The thermal statistics fetched just above gate the four processor temperature rows
          // (initial, average, peak and delta). A missing thermal sensor hides all four.
          container = (RelativeLayout) findViewById(R.id.report_processor_temp_initial_container);
          tv = (TextView) findViewById(R.id.report_processor_temp_initial);
          if (s != null) {
            float initialProcessorTemp = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
                .getProcessorTempInitial();
            // Compares the raw initial value from the time statistics before scaling. Only the
            // values 0 and -10000 hide the row.
            if (initialProcessorTemp != 0.0F && initialProcessorTemp != -10000.0F) {
              tv.setText(decimalFormat.format(initialProcessorTemp / s.getSensorType().getScale())
                  + s.getSensorType().getShortUnit());
            } else {
              container.setVisibility(View.GONE);
            }
          } else {
            container.setVisibility(View.GONE);
          }

          // Processor Temp Average
          container = (RelativeLayout) findViewById(R.id.report_processor_temp_average_container);
          tv = (TextView) findViewById(R.id.report_processor_temp_average);
          if (s != null) {
            double averageTemp = s.getAverage();
            if (averageTemp != 0.0 && averageTemp != -10000.0) {
              tv.setText(decimalFormat.format(averageTemp / s.getSensorType().getScale())
                  + s.getSensorType().getShortUnit());
            } else {
              container.setVisibility(View.GONE);
            }
          } else {
            container.setVisibility(View.GONE);
          }

          // Processor Temp Peak
          container = (RelativeLayout) findViewById(R.id.report_processor_temp_peak_container);
          tv = (TextView) findViewById(R.id.report_processor_temp_peak);
          if (s != null) {
            double peakProcessorTemp = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
                .getProcessorTempPeak();
            if (peakProcessorTemp != 0.0 && peakProcessorTemp != -10000.0) {
              tv.setText(decimalFormat.format(peakProcessorTemp / s.getSensorType().getScale())
                  + s.getSensorType().getShortUnit());
            } else {
              container.setVisibility(View.GONE);
            }
          } else {
            container.setVisibility(View.GONE);
          }

          // Processor Temp Delta
          container = (RelativeLayout) findViewById(R.id.report_processor_temp_delta_container);
          tv = (TextView) findViewById(R.id.report_processor_temp_delta);
          if (s != null) {
            float initTemp = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
                .getProcessorTempInitial();
            float peakTemp = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
                .getProcessorTempPeak();
            // The delta is computed before the check but shown only when both inputs pass it. For
            // example, initial 350, peak 420 and scale 10 give 7.0, shown as the delta symbol, "
            // +7.0" and the unit. A negative delta gets only a space, since the formatter adds its
            // own minus sign, and zero also gets a plain space.
            float deltaTemp = (peakTemp - initTemp) / s.getSensorType().getScale();

            if (initTemp != 0.0F && initTemp != -10000.0F
                && peakTemp != 0.0F && peakTemp != -10000.0F) {
              tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_temperature_delta_symbol)
                  + (deltaTemp > 0 ? " +" : " ")
                  + decimalFormat.format(deltaTemp) + s.getSensorType().getShortUnit());
            } else {
              container.setVisibility(View.GONE);
            }
          } else {
            container.setVisibility(View.GONE);
          }

          // Shows the last brightness as a percentage of the sensor type's default maximum. For
          // example, 128 with a default max of 255 gives 12800/255 = 50.196, printed as "50.2%".
          // The product is computed in int before the float division.
          s = stats.getStatistics(getResources().getInteger(R.integer.sensor_screen_brightness));
          tv = (TextView) findViewById(R.id.report_screen_brightness_last);
          if (s != null) {
            int brightness = ProfilingManager
              .getInstance().getStatsHolder().getTimeStats().getScreenBrightnessLast();
            float percent = (float)(brightness*100) / s.getSensorType().getDefaultMax();
            tv.setText(decimalFormat.format(percent) + "%");
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // The nested conditions compare the initial status with the resource integers in this
          // order, and the first match wins. Any value matching none of them, including one never
          // recorded, shows "not available".
          tv = (TextView) findViewById(R.id.report_battery_status_initial);
          int initialBatteryStatus = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
              .getBatteryStatusInitial();
          tv.setText(
              (initialBatteryStatus == getResources().getInteger(R.integer.battery_status_not_charging)) ?
                  getResources().getString(R.string.tuneupkit_report_value_battery_status_not_charging) :
                  (initialBatteryStatus == getResources().getInteger(R.integer.battery_status_usb_charging)) ?
                      getResources().getString(R.string.tuneupkit_report_value_battery_status_usb_charging) :
                      (initialBatteryStatus == getResources().getInteger(R.integer.battery_status_ac_charging)) ?
                          getResources().getString(R.string.tuneupkit_report_value_battery_status_ac_charging) :
                          (initialBatteryStatus == getResources().getInteger(R.integer.battery_status_wireless_charging)) ?
                              getResources().getString(R.string.tuneupkit_report_value_battery_status_wireless_charging) :
                              (initialBatteryStatus == getResources().getInteger(R.integer.battery_status_charging)) ?
                                  getResources().getString(R.string.tuneupkit_report_value_battery_status_charging) :
                                  getResources().getString(R.string.tuneupkit_dashboard_label_not_available)
          );

          tv = (TextView) findViewById(R.id.report_battery_level_initial);
          float batteryLevel = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
              .getBatteryLevelInitial();
          // Only -1 shows "not available". Any other value, including 0, is divided by the
          // battery-percent scale and printed with one digit and the metric's unit.
          if (batteryLevel != -1) {
            float remaining = batteryLevel / MetricType.BATTERY_REMAINING_PERCENT.getScale();
            tv.setText(decimalFormat.format(remaining) + MetricType.BATTERY_REMAINING_PERCENT.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // Looked up by package name. If nothing matches, appStats is null and each network row
          // below prints 0 converted to the network unit, as long as per-app network stats are
          // supported.
          AppStats appStats = ProfilingManager.getInstance().getStatsHolder().getSummaryStats()
            .findByName(session.getPackageName());

          // Each of the five network rows is gated only on per-app support. Each reads the
          // AppStats getter shown in its block and divides by the network-bytes scale. For
          // example, a count equal to twice that scale prints "2.0" followed by a space and the
          // unit.
          tv = (TextView) findViewById(R.id.report_network_total_usage);
          if (session.isPerAppNetworkStatsSupported()) {
            long total = 0;
            if (appStats != null) {
              total = appStats.getTotalActivity();
            }
            float total_mb = ((float) total) / MetricType.NETWORK_BYTES.getScale();
            tv.setText(decimalFormat.format(total_mb) + " " + MetricType.NETWORK_BYTES.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          tv = (TextView) findViewById(R.id.report_network_mobile_sent);
          if (session.isPerAppNetworkStatsSupported()) {
            long received = 0;
            if (appStats != null) {
              received = appStats.getUserTime();
            }
            float received_mb = ((float) received) / MetricType.NETWORK_BYTES.getScale();
            tv.setText(decimalFormat.format(received_mb) + " " + MetricType.NETWORK_BYTES.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          tv = (TextView) findViewById(R.id.report_network_mobile_received);
          if (session.isPerAppNetworkStatsSupported()) {
            long sent = 0;
            if (appStats != null) {
              sent = appStats.getSystemTime();
            }
            float sent_mb = ((float) sent) / MetricType.NETWORK_BYTES.getScale();
            tv.setText(decimalFormat.format(sent_mb) + " " + MetricType.NETWORK_BYTES.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          tv = (TextView) findViewById(R.id.report_network_wifi_sent);
          if (session.isPerAppNetworkStatsSupported()) {
            long wifiSent = 0;
            if (appStats != null) {
              wifiSent = appStats.getIoRead();
            }
            float wifiSent_mb = ((float) wifiSent) / MetricType.NETWORK_BYTES.getScale();
            tv.setText(decimalFormat.format(wifiSent_mb) + " " + MetricType.NETWORK_BYTES.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          tv = (TextView) findViewById(R.id.report_network_wifi_received);
          if (session.isPerAppNetworkStatsSupported()) {
            long wifiReceived = 0;
            if (appStats != null) {
              wifiReceived = appStats.getIoWrite();
            }
            float wifiReceived_mb = ((float) wifiReceived) / MetricType.NETWORK_BYTES.getScale();
            tv.setText(decimalFormat.format(wifiReceived_mb) + " " + MetricType.NETWORK_BYTES.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // Memory is printed with no fraction digits. Both values are divided by the memory-usage
          // metric's scale.
          decimalFormat.setMinimumFractionDigits(0);
          decimalFormat.setMaximumFractionDigits(0);

          tv = (TextView) findViewById(R.id.report_system_memory_initial);
          float initialMemory = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
              .getSystemMemoryInitial();
          // 0 and -1 both show "not available", and any other value is scaled and shown.
          if (initialMemory != 0.0F && initialMemory != -1.0F) {
            double initMemCurrentScale = initialMemory / MetricType.MEMORY_USAGE.getScale();
            tv.setText(decimalFormat.format(initMemCurrentScale) + " "
                + MetricType.MEMORY_USAGE.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          tv = (TextView) findViewById(R.id.report_system_memory_peak);
          double peakMemory = ProfilingManager.getInstance().getStatsHolder().getTimeStats()
              .getSystemMemoryPeak();
          if (peakMemory != 0.0 && peakMemory != -1.0) {
            double peakMemCurrentScale = peakMemory / MetricType.MEMORY_USAGE.getScale();
            tv.setText(decimalFormat.format(peakMemCurrentScale) + " "
                + MetricType.MEMORY_USAGE.getShortUnit());
          } else {
            tv.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
          }

          // Restores the one-digit setting. This only matters if more rows are added after this
          // point, since the format object is local to this call.
          decimalFormat.setMinimumFractionDigits(1);
          decimalFormat.setMaximumFractionDigits(1);

        }
      } catch (Exception e) {
      }

      return;
    }
  }

  /**
   * Each listener gets this activity. A layout missing a button id leaves that button without a
   * listener instead of failing.
   */
  private void setupButtons() {
    LinearLayout button = (LinearLayout) findViewById(R.id.button_recommendations);
    if (button != null) {
      button.setOnClickListener(new RecommendationsClickListener(this));
    }

    button = (LinearLayout) findViewById(R.id.button_email_report);
    if (button != null) {
      button.setOnClickListener(new EmailReportClickListener(this));
    }
  }

  /* default */ final void emailReport() {
    // Get the app info
    if (session != null) {
      // Does nothing without a session. Unlike populateReport, values are mostly fetched by sensor
      // from SensorManager and averaged through the registry by sensor id. Missing values become
      // empty strings or "not available" text, so the HTML rows are always written.
      ApplicationInfo packageInfo = session.getAppInfo();
      if (packageInfo == null) {
        try {
          packageInfo = getPackageManager().getApplicationInfo(session.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
          // We'll just go with the placeholder text
        }
      }

      // A separate format object that stays at one fraction digit for every value in the email,
      // including memory and any GPU figures.
      DecimalFormat decimalFormat = new DecimalFormat();
      decimalFormat.setMinimumFractionDigits(1);
      decimalFormat.setMaximumFractionDigits(1);

      // Retrieve all the information (and format it)

      String manufacturer = Build.MANUFACTURER;
      // The device name comes from Build here, while the on-screen report uses DeviceInfo from
      // ProfilingManager.
      String model = Build.MODEL;
      String deviceName = (manufacturer + " " + model).toUpperCase(Locale.US);

      // The package label is used whenever package info exists, ignoring the session's own app
      // name. With no package info the name is empty.
      String applicationName = (packageInfo != null) ? (String) packageInfo.loadLabel(getPackageManager()) : "";
      String appCategory;
      if (session.getAppCategory().equals(getResources().getString(R.string.tuneupkit_settings_dialog_app_category_game))) {
        appCategory = session.getAppCategory() + ": " + session.getGameCategory();
      } else {
        appCategory = session.getAppCategory();
      }
      String duration = session.formatLongDuration();

      // With no CPU sensor, the average and maximum stay 0.0 and are printed as "0.0" in the HTML.
      Sensor s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_cpu_overall_load));
      double cpuAverage = 0.0;
      if (s != null) {
        cpuAverage = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getAverage(s.getSensorId());
      }
      float cpuMax = 0;
      if (s != null) {
        cpuMax = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getCpuLoadMax();
      }

      // Both arrays are sized by the core count, and their entries stay null for any core whose
      // sensor is missing. countCpuCores is called again for each loop check and in the HTML loop,
      // so the three counts must agree.
      String[] coreLabels = new String[TrepnUtils.countCpuCores()];
      String[] coreResults = new String[TrepnUtils.countCpuCores()];
      CpuSampler cs;
      int cpuStart = getResources().getInteger(R.integer.sensor_cpu_0_load);
      for (int i = 0; i < TrepnUtils.countCpuCores(); i++) {
        // The cast assumes every per-core sensor id maps to a CpuSampler instance.
        cs = (CpuSampler) SensorManager.getInstance().getSensor(cpuStart + i);
        if (cs != null) {
          double coreAverage = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getAverage(cs.getSensorId());
          String label = cs.getName().toUpperCase(Locale.US);
          String result = decimalFormat.format(coreAverage) + cs.getMetricType().getShortUnit();
          coreLabels[i] = label;
          coreResults[i] = result;
        }
      }

      s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_gpu_load));
      double gpuAverage = 0.0;
      if (s != null) {
        gpuAverage = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getAverage(s.getSensorId());
      }
      float gpuMax = 0;
      if (s != null) {
        gpuMax = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getGpuLoadMax();
      }

      // Both power values need the BatteryVoltageSource singleton and its source sensor. Otherwise
      // they stay empty. The peak is cast to float before dividing by the source metric's scale.
      String powerAverage = "";
      if (BatteryVoltageSource.getInstance() != null &&
          BatteryVoltageSource.getInstance().getSource() != null) {
        Sensor power = BatteryVoltageSource.getInstance().getSource();
        double average = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getAverage(
            power.getSensorId()) / ((float) power.getMetricType().getScale());
        powerAverage = decimalFormat.format(average) + " " + power.getMetricType().getShortUnit();
      }
      String peakPower = "";
      if (BatteryVoltageSource.getInstance() != null &&
          BatteryVoltageSource.getInstance().getSource() != null) {
        Sensor power = BatteryVoltageSource.getInstance().getSource();
        double peak = ((float) ProfilingManager.getInstance().getStatsHolder().getTimeStats()
            .getPowerPeak()) / power.getMetricType().getScale();
        peakPower = decimalFormat.format(peak) + " " + power.getMetricType().getShortUnit();
      }

      String avgBatteryTemp = "";
      s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_battery_temperature));
      if (s != null) {
        // Here the average is divided by the scale before the 0 and -10000 check, so the check
        // applies to the scaled value. An empty string leaves the HTML cell blank.
        double average = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getAverage(s.getSensorId()) / s.getMetricType().getScale();
        if (average != 0.0 && average != -10000.0) {
          avgBatteryTemp = decimalFormat.format(average) + s.getMetricType().getShortUnit();
        }
      }

      String initialProcessorTemp = "";
      // The thermal sensor looked up here gates the initial, average, peak and delta processor
      // temperatures that follow.
      s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_thermal_main));
      if (s != null) {
        float initialTemp = ((float) ProfilingManager.getInstance().getStatsHolder().getTimeStats().getProcessorTempInitial()) / s.getMetricType().getScale();
        if (initialTemp != 0.0F && initialTemp != -10000.0F) {
          initialProcessorTemp = decimalFormat.format(initialTemp) + s.getMetricType().getShortUnit();
        }
      }

      String avgProcessorTemp = "";
      if (s != null) {
        double average = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getAverage(s.getSensorId()) / s.getMetricType().getScale();
        if (average != 0.0 && average != -10000.0) {
          avgProcessorTemp = decimalFormat.format(average) + s.getMetricType().getShortUnit();
        }
      }

      String peakProcessorTemp = "";
      if (s != null) {
        double peakTemp = ((double) ProfilingManager.getInstance().getStatsHolder().getTimeStats()
            .getProcessorTempPeak()) / s.getMetricType().getScale();
        if (peakTemp != 0.0 && peakTemp != -10000.0) {
          peakProcessorTemp = decimalFormat.format(peakTemp) + s.getMetricType().getShortUnit();
        }
      }

      String deltaProcessorTemp = "";
      if (s != null) {
        float initTemp = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getProcessorTempInitial();
        float peakTemp = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getProcessorTempPeak();
        // Same computation as the on-screen delta. For example, raw 350 and 420 with scale 10 give
        // the delta symbol and " +7.0" with the unit, and the text is set only when both raw
        // values avoid 0 and -10000.
        float deltaTemp = (peakTemp - initTemp) / s.getMetricType().getScale();

        if (initTemp != 0.0F && initTemp != -10000.0F
            && peakTemp != 0.0F && peakTemp != -10000.0F) {
          deltaProcessorTemp = getResources().getString(R.string.tuneupkit_dashboard_label_temperature_delta_symbol)
              + (deltaTemp > 0 ? " +" : " ")
              + decimalFormat.format(deltaTemp) + s.getMetricType().getShortUnit();
        }
      }


      // Unlike the temperature rows, a missing brightness sensor writes "not available" instead of
      // leaving the cell empty.
      s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_screen_brightness));
      String screenBrightness = "";
      if (s != null) {
        int initBrightness = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getScreenBrightnessLast();
        float percent = (float)(initBrightness*100) / s.getMetricType().getDefaultMax();
        screenBrightness = decimalFormat.format(percent) + '%';
      } else {
        screenBrightness = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
      }

      s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_percent_battery_remaining));
      String batteryLevel = "";
      if (s != null) {
        // The initial level is scaled by the remaining-percent sensor's own metric and is not
        // checked against -1.
        float level = ProfilingManager.getInstance().getStatsHolder().getTimeStats().getBatteryLevelInitial() / s.getMetricType().getScale();
        batteryLevel = decimalFormat.format(level) + s.getMetricType().getShortUnit();
      } else {
        batteryLevel = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
      }

      String dataUsed = "";
      if (packageInfo != null) {
        // Looks the app up by uid, whereas the on-screen report looks it up by package name.
        // Without package info the value stays empty, and without stats or per-app support it
        // becomes "not available".
        AppStats appStats = ProfilingManager.getInstance().getStatsHolder().getSummaryStats().get(packageInfo.uid);
        if ((appStats != null) && session.isPerAppNetworkStatsSupported()) {
          float total = ((float) appStats.getTotalActivity()) / MetricType.NETWORK_BYTES.getScale();
          dataUsed = decimalFormat.format(total) + " " + MetricType.NETWORK_BYTES.getShortUnit();
        } else {
          dataUsed = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
        }
      }

      // The memory sensor's scale is used, and values of 0 or -1 after scaling give "not
      // available".
      s = SensorManager.getInstance().getSensor(getResources().getInteger(R.integer.sensor_memory_usage));
      String initialSysMemo = "";
      if (s != null) {
        float initMem = ((float) ProfilingManager.getInstance().getStatsHolder().getTimeStats()
            .getSystemMemoryInitial()) / s.getMetricType().getScale();
        if (initMem != 0.0F && initMem != -1.0F) {
          initialSysMemo = decimalFormat.format(initMem) + " " + s.getMetricType().getShortUnit();
        } else {
          initialSysMemo = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
        }
      } else {
        initialSysMemo = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
      }

      String peakSysMemo = "";
      if (s != null) {
        double peakMem = ((double) ProfilingManager.getInstance().getStatsHolder().getTimeStats()
            .getSystemMemoryPeak()) / s.getMetricType().getScale();
        if (peakMem != 0.0 && peakMem != -1.0) {
          peakSysMemo = decimalFormat.format(peakMem) + " " + s.getMetricType().getShortUnit();
        } else {
          peakSysMemo = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
        }
      } else {
        peakSysMemo = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
      }

      // Build the html report
      String data = "<html><body>\n";

      // This section is to format the output, in this case,
      // adding a border and placing results on the side
      data += "<style>\n";
      // This is to establish a border around the table results
      data += "table, th, td { border: 1px solid black; border-collapse: collapse; }\n";
      // this is a selector for the table element
      // to pad fields and disallow table to be compressed to remove white space
      data += "th, td { padding: 15px; border-left: 0px; border-right: 0px; }\n";
      // this is to format the title of the page
      data += "#title { text-align: center; z-index: 2; position: relative; max-width:25%; }\n";

      // The style block comes first so the table, cell and title rules apply to all rows written
      // after it.
      data += "</style>\n";
      data += "<div id=\"title\"> <CENTER> <h3 style=\"background-color:#FF0000\"> <font color=\"white\"> App Tune-up Kit </font> </h3> </CENTER> </div>\n";
      data += "<div id=\"redback\"></div> <table border = \"1\" >\n";

      // Every row has the same shape: a bold label cell and a value cell, each followed by a
      // newline.
      data += "<tr>" + " <td><b>" + " DEVICE" + " </b></td> <td>" + deviceName + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " APPLICATION" + " </b></td> <td>" + applicationName + "</td></tr>"
              + "\n";
      data += "<tr>" + " <td><b>" + " APP CATEGORY" + " </b></td> <td>" + appCategory + "</td></tr>"
              + "\n";
      data += "<tr>" + " <td><b>" + " DURATION" + " </b></td> <td>" + duration + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " AVERAGE CPU LOAD" + " </b></td> <td>"
              + decimalFormat.format(cpuAverage) + "%" + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " MAX CPU" + " </b></td> <td>"
              + decimalFormat.format(cpuMax) + "</td></tr>" + "\n";
      // Writes one row per counted core. The label joins number and word with no spaces, so the
      // first core gives " AVERAGE CPU1LOAD". The value is whatever coreResults holds for that
      // index.
      for (int i = 0; i < TrepnUtils.countCpuCores(); i++) {
        data += "<tr>" + " <td><b>" + " AVERAGE CPU" + (i + 1) + "LOAD"
                + "</b></td> <td>" + coreResults[i] + "</td></tr>" + "\n";
      }

      data += "<tr>" + " <td><b>" + " AVERAGE GPU LOAD" + " </b></td> <td>"
              + decimalFormat.format(gpuAverage) + "%" + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " MAX GPU LOAD" + " </b></td> <td>"
              + decimalFormat.format(gpuMax) + "%" + "</td></tr>" + "\n";

      data += "<tr>" + " <td><b>" + " AVERAGE POWER" + " </b></td> <td>" + powerAverage + "</td></tr>"
              + "\n";
      data += "<tr>" + " <td><b>" + " PEAK POWER" + " </b></td> <td>" + peakPower + "</td></tr>" + "\n";

      data += "<tr>" + " <td><b>" + " AVERAGE BATTERY TEMP" + " </b></td> <td>"
              + avgBatteryTemp + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " INITIAL PROCESSOR TEMP" + " </b></td> <td>"
              + initialProcessorTemp + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " AVERAGE PROCESSER TEMP" + " </b></td> <td>"
              + avgProcessorTemp + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " PEAK PROCESSOR TEMP" + " </b></td> <td>"
              + peakProcessorTemp + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " PROCESSOR TEMP DELTA" + " </b></td> <td>"
              + deltaProcessorTemp + "</td></tr>" + "\n";

      data += "<tr>" + " <td><b>" + " SCREEN BRIGHTNESS" + " </b></td> <td>"
              + screenBrightness + "</td></tr>" + "\n";

      data += "<tr>" + " <td><b>" + " INITIAL BATTERY LEVEL" + " </b></td> <td>" + batteryLevel
              + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " DATA USED BY APP" + " </b></td> <td>" + dataUsed + "</td></tr>"
              + "\n";
      data += "<tr>" + " <td><b>" + " INITIAL SYSTEM MEMORY USAGE" + " </b></td> <td>"
              + initialSysMemo + "</td></tr>" + "\n";
      data += "<tr>" + " <td><b>" + " PEAK SYSTEM MEMORY USAGE" + " </b></td> <td>" + peakSysMemo
              + "</td></tr>" + "\n";

      data += "</body></html>";
      // Replace the degree and delta signs with HTML entities

      data = data.replaceAll("\\u00b0", "&deg;")
                 .replaceAll("\\u0394", "&Delta;");

      // The file name is the session database name with everything from the last ".db" replaced by
      // ".htm", so "session1.db" gives "session1.htm". A name without ".db" makes lastIndexOf
      // return -1 and substring throw.
      String sessionName = ProfilingManager.getInstance().getProfileData().getDatabaseName();
      String fileName = sessionName.substring(0, sessionName.lastIndexOf(".db")) + ".htm";

      File file = null;
      // mkdirs returns false when the directory already exists, and the result is not checked, so
      // an existing folder is reused.
      String sdCardPath = TrepnUtils.getExternalStoragePath() + File.separator
          + getResources().getString(R.string.session_default_save_path);

      File dir = new File(sdCardPath);
      dir.mkdirs();

      file = new File(sdCardPath + File.separator + fileName);

      if (file != null) {
        try {
          // The earlier entity replacement leaves the degree and delta signs as ASCII entities, so
          // they survive the no-argument getBytes, which uses the platform default charset. A
          // write failure is caught, and the chooser still opens with the file Uri.
          FileOutputStream out = new FileOutputStream(file);
          out.write(data.getBytes());
          out.close();
        } catch (IOException e) {
        }

        Uri uri = Uri.fromFile(file);

        // A send intent with the file attached as EXTRA_STREAM. The chooser lets the user pick any
        // app that accepts a text/plain send.
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/plain");
        // Attach the report file
        email.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(email,
                getResources().getString(R.string.tuneupkit_report_dialog_email_report_title)));
      }
    }
  }

  /**
   * SHOW_MAIN_ACTIVITY closes this screen. ERROR hands an ErrorRunnable to runOnUiThread, which
   * runs it at once on the UI thread or otherwise posts it there. Any other event type is ignored.
   */
  public void onSensorEvent(UiEvent event)
  {
    UiEventType eventType = event.getState();
    if (eventType == UiEventType.SHOW_MAIN_ACTIVITY) {
      finish();
    } else if (eventType == UiEventType.ERROR) {
      runOnUiThread(new ErrorRunnable(this));
    }
  }

  @Override
  public void onDestroy()
  {
    // Unregisters again in case onPause did not run last. The unregister happens before the base
    // call, so no event reaches the activity while it is being destroyed.
    UiEventBus.getCallbacks().unregister(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    // Only the toolbar's up arrow is handled here, by closing the report. Every other item goes to
    // the base class.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // With onResume this keeps the listener registered only while the activity is in the
    // foreground.
    UiEventBus.getCallbacks().unregister(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Registers before the state checks, so an event sent while this method runs is still
    // delivered. Pausing on finish unregisters it.
    UiEventBus.getCallbacks().register(this);

    ProfileSession session = ProfilingManager.getInstance().getProfileData();
    boolean profileRunning = false;
    if (session != null) {
      SessionState sessionState = session.getState();
      // Only ANALYZING and SAVING keep the report open. A null session or any other state finishes
      // it.
      if (sessionState == SessionState.ANALYZING || sessionState == SessionState.SAVING) {
        profileRunning = true;
      }
    }

    if (!profileRunning) {
      finish();
    } else if (ErrorDialogManager.getInstance().getPendingErrors()
        .contains(PowerEvent.EXIT_TO_MAIN)) {
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;

    // Back is handled by finishing directly and consuming the key. Every other key goes to the
    // base class.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  @Override
  public void onNotify(Object sensorEvent) {
    // The cast fails with ClassCastException if anything other than a UiEvent is delivered.
    onSensorEvent((UiEvent) sensorEvent);
  }
}
