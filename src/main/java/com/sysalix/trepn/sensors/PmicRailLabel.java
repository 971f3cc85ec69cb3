/*
 * Display label and scale multiplier for each PMIC regulator recognized by PmicPowerSensorFactory;
 * all eleven constants have scale 1, and the PMIC constant carries the label "Audio" while SDCARD,
 * USB and DIGITAL_CORE_SDC_USB keep separate labels.
 */
package com.sysalix.trepn.sensors;

enum PmicRailLabel {

    CPUS("CPU", 1),
    CODEC_CAMERA_GPS_WIRELESS("Codec/GPS/Wireless", 1),
    PMIC("Audio", 1),
    CAMERA_ANALOG("Camera", 1),
    WLAN_BT_FM("WLAN/BT/FM", 1),
    EMMC_MEMORY("Internal Memory", 1),
    SDCARD("SD Card", 1),
    USB("USB", 1),
    DISPLAY_BACKLIGHT("LCD Backlight", 1),
    DIGITAL_CORE_SDC_USB("Digital Core/SD Card/USB", 1),
    GRAPHICS("Graphics", 1);

    private final String label;
    private final float scale;

    private PmicRailLabel(String label, float scale) {
        this.label = label;
        this.scale = scale;
    }

    public String getLabel() {
        return label;
    }

    public float getScale() {
        return scale;
    }
}
