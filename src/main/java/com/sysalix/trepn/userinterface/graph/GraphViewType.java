/*
 * Tells whether a graph draws all series together or one per view.
 */
package com.sysalix.trepn.userinterface.graph;

public enum GraphViewType {
MERGED_VIEW, SPLIT_VIEW
}
