/*
 * Filename filter that accepts names ending with the database suffix string resource; a null name
 * is rejected rather than throwing.
 */
package com.sysalix.trepn.userinterface.main;

import com.sysalix.trepn.R;

import java.io.File;
import java.io.FilenameFilter;

class DbFileFilter implements FilenameFilter {

    final TrepnActivity activity;

    DbFileFilter(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename != null ? filename.endsWith(activity.getResources().getString(R.string.db_suffix)) : false;
    }

}
