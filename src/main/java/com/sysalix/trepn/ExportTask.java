/*
 * Background job that reloads a saved profiling database and writes it out as CSV. While it runs,
 * the session is marked SAVING with the EXPORTING_TO_CSV action, which makes the service refuse
 * new profiling starts and further exports.
 */
package com.sysalix.trepn;

import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.logging.TrepnLog;

class ExportTask implements Runnable {

    final TrepnService service;
    private final String dbFileName;
    private final String csvFileName;

    ExportTask(TrepnService service, String dbFileName, String csvFileName) {
        this.service = service;
        this.dbFileName = dbFileName;
        this.csvFileName = csvFileName;
    }

    @Override
    public void run () {
        ProfilingManager.getInstance().getProfileData().applyState(SessionState.SAVING, SessionAction.EXPORTING_TO_CSV);
        if (service.loadDatabase(this.service, this.dbFileName)) {
            service.exportCsv(this.service, this.dbFileName, this.csvFileName);
        } else {
            if (TrepnLog.isSimulated())
                TrepnLog.logError(TrepnService.TAG, "Error Loading The Database File For Export.");
        }

        // Teardown runs whether or not the database loaded, so a failed load still ends with
        // storage shut down, the state back at NOT_RUNNING and the profiling manager reset.
        StorageManager.getCallbacks().shutdown();
        ProfilingManager.getInstance().getProfileData().setState(SessionState.NOT_RUNNING);
        ProfilingManager.getInstance().reset();

    }
}
