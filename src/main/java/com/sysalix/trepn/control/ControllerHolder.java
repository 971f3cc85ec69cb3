/*
 * Holds the single controller, which is created when this holder class is first initialized.
 */
package com.sysalix.trepn.control;

class ControllerHolder {
    public static final TrepnControllerImpl instance = new TrepnControllerImpl();
}
