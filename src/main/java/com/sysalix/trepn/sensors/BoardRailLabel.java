/*
 * Holds the display label and scale multiplier for each board power rail that
 * BoardPowerSensorFactory recognizes; every constant has scale 1, and several rail names get new
 * labels, such as "MSM Digital Logic" shown as "Digital Core".
 */
package com.sysalix.trepn.sensors;

enum BoardRailLabel {
    BACK_CAMERA_ANALOG("Camera", 1),
    CPUS("CPU", 1),
    GRAPHICS("Graphics", 1),
    LCD_BACKLIGHT("LCD Backlight", 1),
    MSM_DIGITAL_LOGIC("Digital Core", 1),
    SD_CARD("SD Card", 1),
    WLAN_BT("WLAN/BT", 1),
    EMMC_MEMORY("Internal Memory", 1);
    private final String label;
    private final float scale;

    private BoardRailLabel(String label, float scale) {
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
