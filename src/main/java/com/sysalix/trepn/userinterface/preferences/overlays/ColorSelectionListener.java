/*
 * Receives the color picked in a color chooser dialog.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

/**
 * Color selection listener.
 */
public interface ColorSelectionListener {
    void onColorSelected(int color);
}
