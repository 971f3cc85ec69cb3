/*
 * Names four graph touch modes: none, horizontal, vertical, multitouch.
 */
package com.sysalix.trepn.userinterface.graph;

enum GraphTouchMode {
    NONE, HORIZONTAL, VERTICAL, MULTITOUCH
}
