/*
 * Maps core power rail names to scaled power sensors in the same way as the board factory, but
 * with its own six rail names and the CoreRailLabel table. createPowerSensor matches the label,
 * replaces the index with the rail's resource integer, and takes the label and scale from the
 * enum. It then builds a DELTA ScaledSensor, or returns null for unknown names. isPower is
 * overridden to true, and the other SensorFactory methods come from ThermalSensorSource.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.data.model.MetricType;

public final class CorePowerSensorFactory extends ThermalSensorSource {
    @Override
    public boolean isPower() {
        return true;
    }

    @Override
    public Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor) {
        // Null until a rail name matches; it decides between returning a sensor and returning
        // null.
        String displayLabel = null;
        float scaleMultiplier = 1;
        if (label.equals("CPU Power Rail 0")) {
            index = context.getResources().getInteger(R.integer.sensor_power_cpu);
            displayLabel = CoreRailLabel.CPU_0.getLabel();
            scaleMultiplier = CoreRailLabel.CPU_0.getScale();
        } else if (label.equals("WLAN/BT/FM")) {
            index = context.getResources().getInteger(R.integer.sensor_power_wlan_bt_fm);
            displayLabel = CoreRailLabel.WLAN_BT_FM.getLabel();
            scaleMultiplier = CoreRailLabel.WLAN_BT_FM.getScale();
        } else if (label.equals("Camera_1P2")) {
            index = context.getResources().getInteger(R.integer.sensor_power_camera);
            displayLabel = CoreRailLabel.CAMERA.getLabel();
            scaleMultiplier = CoreRailLabel.CAMERA.getScale();
        } else if (label.equals("MSM digital,SRPLL,USB")) {
            index = context.getResources().getInteger(R.integer.sensor_power_digital_core_sdcard_usb);
            displayLabel = CoreRailLabel.DIGITAL_USB.getLabel();
            scaleMultiplier = CoreRailLabel.DIGITAL_USB.getScale();
        } else if (label.equals("MSM Graphics")) {
            index = context.getResources().getInteger(R.integer.sensor_power_graphics);
            displayLabel = CoreRailLabel.GRAPHICS.getLabel();
            scaleMultiplier = CoreRailLabel.GRAPHICS.getScale();
        } else if (label.equals("Display Backlight")) {
            index = context.getResources().getInteger(R.integer.sensor_power_lcd_backlight);
            displayLabel = CoreRailLabel.DISPLAY_BACKLIGHT.getLabel();
            scaleMultiplier = CoreRailLabel.DISPLAY_BACKLIGHT.getScale();
        }

        // Any label not listed above, including a case variant or extra whitespace, returns null.
        if (displayLabel == null) {
            return null;
        }

        // index now holds the matched rail's resource integer rather than the caller's value.
        return new ScaledSensor(index, displayIndex, scaleMultiplier, MetricType.DELTA, displayLabel, defaultValue, scaleFactor, false);
    }
}
