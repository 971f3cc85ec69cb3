/*
 * Lists three display modes: general, data points and overlays.
 */
package com.sysalix.trepn.cpu;

public enum DisplayMode
{ GENERAL,  DATA_POINTS,  OVERLAYS;
}
