/*
 * Modes of the file chooser; in SAVE, checking an item copies its name into the name field.
 */
package com.sysalix.trepn.userinterface.main;

public enum ChooserMode {
    SAVE,
    OPEN;
}
