/*
 * Turns a board power rail name into a scaled power sensor. createPowerSensor matches the incoming
 * label against eight fixed rail names. It then swaps in that rail's resource index, takes the
 * display label and scale from the matching BoardRailLabel constant, and builds a DELTA
 * ScaledSensor. Thermal sensor creation and isThermal are inherited unchanged from
 * ThermalSensorsSecondary, while isPower is overridden to true.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.data.model.MetricType;

public final class BoardPowerSensorFactory extends ThermalSensorsSecondary {
    @Override
    public int getSensorIndex(Context context) {
        // No fixed sensor index; returns -1, the same as its parent.
        return -1;
    }

    @Override
    public Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor) {
        // Stays null unless a rail name matches; that null is what marks an unknown rail below.
        String displayLabel = null;
        float scaleMultiplier = 1;
        // Names are compared exactly and case-sensitively, so the label must be non-null; for
        // example "Graphics" takes the graphics resource index and the GRAPHICS display label and
        // scale, replacing the index the caller passed.
        if (label.equals("CPUs")) {
            index = context.getResources().getInteger(R.integer.sensor_power_cpu);
            displayLabel = BoardRailLabel.CPUS.getLabel();
            scaleMultiplier = BoardRailLabel.CPUS.getScale();
        } else if (label.equals("Graphics")) {
            index = context.getResources().getInteger(R.integer.sensor_power_graphics);
            displayLabel = BoardRailLabel.GRAPHICS.getLabel();
            scaleMultiplier = BoardRailLabel.GRAPHICS.getScale();
        } else if (label.equals("LCD Backlight")) {
            index = context.getResources().getInteger(R.integer.sensor_power_lcd_backlight);
            displayLabel = BoardRailLabel.LCD_BACKLIGHT.getLabel();
            scaleMultiplier = BoardRailLabel.LCD_BACKLIGHT.getScale();
        } else if (label.equals("MSM Digital Logic")) {
            index = context.getResources().getInteger(R.integer.sensor_power_digital_core);
            displayLabel = BoardRailLabel.MSM_DIGITAL_LOGIC.getLabel();
            scaleMultiplier = BoardRailLabel.MSM_DIGITAL_LOGIC.getScale();
        } else if (label.equals("SD Card")) {
            index = context.getResources().getInteger(R.integer.sensor_power_sd_card);
            displayLabel = BoardRailLabel.SD_CARD.getLabel();
            scaleMultiplier = BoardRailLabel.SD_CARD.getScale();
        } else if (label.equals("WLAN/BT")) {
            index = context.getResources().getInteger(R.integer.sensor_power_wlan_bt);
            displayLabel = BoardRailLabel.WLAN_BT.getLabel();
            scaleMultiplier = BoardRailLabel.WLAN_BT.getScale();
        } else if (label.equals("Back Camera Analog")) {
            index = context.getResources().getInteger(R.integer.sensor_power_back_camera);
            displayLabel = BoardRailLabel.BACK_CAMERA_ANALOG.getLabel();
            scaleMultiplier = BoardRailLabel.BACK_CAMERA_ANALOG.getScale();
        } else if (label.equals("eMMC")) {
            index = context.getResources().getInteger(R.integer.sensor_power_internal_memory);
            displayLabel = BoardRailLabel.EMMC_MEMORY.getLabel();
            scaleMultiplier = BoardRailLabel.EMMC_MEMORY.getScale();
        }

        // An unrecognized rail name, including a case variant such as "cpus", yields null rather
        // than a sensor.
        if (displayLabel == null) {
            return null;
        }

        // index here is the resource value of the matched rail, not the argument; the metric type
        // is DELTA and the last argument is false for every rail.
        return new ScaledSensor(index, displayIndex, scaleMultiplier, MetricType.DELTA, displayLabel, defaultValue, scaleFactor, false);
    }

    @Override
    public boolean isPower() {
        return true;
    }
}
