/*
 * Names the two scopes a statistics section can cover.
 */
package com.sysalix.trepn.userinterface.stats;

enum StatsScope {
    OVERALL, APP_STATE
}
