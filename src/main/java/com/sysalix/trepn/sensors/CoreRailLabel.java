/*
 * Display label and scale multiplier for each core power rail used by CorePowerSensorFactory; each
 * of the six constants has scale 1.
 */
package com.sysalix.trepn.sensors;

enum CoreRailLabel {
    CPU_0("CPU", 1),
    CAMERA("Camera", 1),
    DISPLAY_BACKLIGHT("LCD Backlight", 1),
    GRAPHICS("Graphics", 1),
    DIGITAL_USB("Digital Core/SD Card/USB", 1),
    WLAN_BT_FM("WLAN/BT/FM", 1);

    private final String label;
    private final float scale;

    private CoreRailLabel(String label, float scale) {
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
