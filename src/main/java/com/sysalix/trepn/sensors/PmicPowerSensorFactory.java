/*
 * Maps PMIC regulator names to scaled power sensors. createPowerSensor compares the label against
 * eleven fixed regulator names and replaces the index with the matching resource integer. It reads
 * the display label and scale from the PmicRailLabel constant and returns a DELTA ScaledSensor, or
 * null when no name matches. isPower is overridden to true; the other SensorFactory methods come
 * from ThermalSensorSource.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.data.model.MetricType;

public final class PmicPowerSensorFactory extends ThermalSensorSource {
    @Override
    public boolean isPower() {
        return true;
    }

    @Override
    public Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor) {
        // Stays null unless a regulator name matches, which is what selects the null return below.
        String displayLabel = null;
        float scaleMultiplier = 1;
        // Exact, case-sensitive comparison; the label must be non-null.
        if (label.equals("CPUs")) {
            index = context.getResources().getInteger(R.integer.sensor_power_cpu);
            displayLabel = PmicRailLabel.CPUS.getLabel();
            scaleMultiplier = PmicRailLabel.CPUS.getScale();
        } else if (label.equals("General_2P15")) {
            index = context.getResources().getInteger(R.integer.sensor_power_audio);
            displayLabel = PmicRailLabel.PMIC.getLabel();
            scaleMultiplier = PmicRailLabel.PMIC.getScale();
        } else if (label.equals("L17_2P85-Camera_analog")) {
            index = context.getResources().getInteger(R.integer.sensor_power_camera);
            displayLabel = PmicRailLabel.CAMERA_ANALOG.getLabel();
            scaleMultiplier = PmicRailLabel.CAMERA_ANALOG.getScale();
        } else if (label.equals("L19_2P9-WLAN_BT_analog,RF")) {
            index = context.getResources().getInteger(R.integer.sensor_power_wlan_bt_fm);
            displayLabel = PmicRailLabel.WLAN_BT_FM.getLabel();
            scaleMultiplier = PmicRailLabel.WLAN_BT_FM.getScale();
        } else if (label.equals("L21-MicroSD_Card")) {
            index = context.getResources().getInteger(R.integer.sensor_power_sd_card);
            displayLabel = PmicRailLabel.SDCARD.getLabel();
            scaleMultiplier = PmicRailLabel.SDCARD.getScale();
        } else if (label.equals("L24-USB_3P075")) {
            index = context.getResources().getInteger(R.integer.sensor_power_usb);
            displayLabel = PmicRailLabel.USB.getLabel();
            scaleMultiplier = PmicRailLabel.USB.getScale();
        } else if (label.equals("L20-eMMC_memory")) {
            index = context.getResources().getInteger(R.integer.sensor_power_internal_memory);
            displayLabel = PmicRailLabel.EMMC_MEMORY.getLabel();
            scaleMultiplier = PmicRailLabel.EMMC_MEMORY.getScale();
        } else if (label.equals("S4B-MSM_Graphics")) {
            index = context.getResources().getInteger(R.integer.sensor_power_graphics);
            displayLabel = PmicRailLabel.GRAPHICS.getLabel();
            scaleMultiplier = PmicRailLabel.GRAPHICS.getScale();
        } else if (label.equals("General_1P3-Codec,Camera,GPS,Wireless")) {
            index = context.getResources().getInteger(R.integer.sensor_power_codec_gps_wireless);
            displayLabel = PmicRailLabel.CODEC_CAMERA_GPS_WIRELESS.getLabel();
            scaleMultiplier = PmicRailLabel.CODEC_CAMERA_GPS_WIRELESS.getScale();
        } else if (label.equals("LCD Backlight")) {
            index = context.getResources().getInteger(R.integer.sensor_power_lcd_backlight);
            displayLabel = PmicRailLabel.DISPLAY_BACKLIGHT.getLabel();
            scaleMultiplier = PmicRailLabel.DISPLAY_BACKLIGHT.getScale();
        } else if (label.equals("S2B-MSM_Digital_Core,SDC,USB")) {
            index = context.getResources().getInteger(R.integer.sensor_power_digital_core_sdcard_usb);
            displayLabel = PmicRailLabel.DIGITAL_CORE_SDC_USB.getLabel();
            scaleMultiplier = PmicRailLabel.DIGITAL_CORE_SDC_USB.getScale();
        }

        // Unrecognized names return null instead of a sensor.
        if (displayLabel == null) {
            return null;
        }

        // The metric type is DELTA for every regulator; index is the resource value picked above.
        return new ScaledSensor(index, displayIndex, scaleMultiplier, MetricType.DELTA, displayLabel, defaultValue, scaleFactor, false);
    }
}
