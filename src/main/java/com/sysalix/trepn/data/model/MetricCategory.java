/*
 * Coarse grouping carried by each MetricType, with NONE for types outside every group.
 */
package com.sysalix.trepn.data.model;

public enum MetricCategory {
   EPM,
   CPU,
   NETWORK,
   THERMAL,
   OTHER,
   NONE;
}
