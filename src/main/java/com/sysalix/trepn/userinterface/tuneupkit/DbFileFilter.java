/*
 * Filename filter that accepts only names ending in the activity's db_suffix string resource; a
 * null name is rejected instead of throwing.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import com.sysalix.trepn.R;

import java.io.File;
import java.io.FilenameFilter;

class DbFileFilter implements FilenameFilter {
    final TuneupKitActivity activity;
    
    DbFileFilter(TuneupKitActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        return name != null ? name.endsWith(activity.getResources().getString(R.string.db_suffix)) : false;
    }
}
