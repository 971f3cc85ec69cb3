/*
 * Runs on its own thread during a session and executes the current store's queued writes, along
 * with any transaction and range task the storage manager has posted. Each pass takes and clears
 * those two fields under the pending-writes monitor, reports the queue size to the profiling
 * manager, then runs the transaction, the range query and the polled write in that order. After
 * stop(), a writable store receives the session snapshot, summary and statistics, and the stopped
 * condition is signalled so that stopTasks() can return.
 */
package com.sysalix.trepn.export;

import com.sysalix.trepn.export.task.QueryDatalinesTask;
import com.sysalix.trepn.export.task.QueryTask;
import com.sysalix.trepn.export.task.Task;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;

/**
 * Runnable task that runs the pending store tasks in
 * the background during the session. When stopped, it
 * stores the session information if the store is
 * writable and signals the waiting storage manager.
 */
public class FlushTask implements Runnable {

    final StorageManager store;
    private volatile boolean running;

    public FlushTask(StorageManager store) {
        this.store = store;
        this.running = true;
    }

    public void stop() { this.running = false; }

    public boolean isRunning() { return this.running; }

    @Override
    public void run() {

        Task task = null;
        while (this.running) {
            // A pending range task alone is enough to enter the loop; because || short-circuits,
            // no write is polled on that pass and task stays null.
            while (this.running && (store.rangeTask != null ||
                (task = store.getPendingWrites().pollFirst()) != null)) {

                QueryDatalinesTask transClosed;
                QueryTask          rangeClosure;
                int currentCount = 0;

                synchronized (store.getPendingWrites()) {
                    currentCount  = store.getPendingWrites().size();
                    transClosed   = store.transaction;
                    store.transaction = null;
                    rangeClosure  = store.rangeTask;
                    store.rangeTask   = null;
                }

                ProfilingManager.getInstance().scheduleUpdate(currentCount);
                if (transClosed != null)
                    transClosed.execute();
                if (rangeClosure != null)
                    rangeClosure.execute();
                if (task != null) {
                    task.execute();
                    task = null;
                }
            }

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ex) {
            }
        }
        // The closing writes run only after the loop ends and only for a writable store; they go
        // through the manager's add methods, so the buffer sink receives them too.
        if (store.resolveStore() != null &&
                store.resolveStore().getMode() == AccessMode.READ_WRITE) {
            /* Log the current snapshot into the current session */
            ProfileSession snapshot = ProfilingManager.getInstance().getProfileData();
            StorageManager.getCallbacks().addSnapshot(snapshot);
            StorageManager.getCallbacks().addSummary(ProfilingManager.getInstance().getDeviceInfo());
            StorageManager.getCallbacks().addSnapshotRecord(snapshot,
                    ProfilingManager.getInstance().getStatsHolder());
        }

        // stopTasks() is already waiting at this point, because it holds this lock when it calls
        // stop(), so this signal cannot be missed.
        store.lock.lock();
        store.stopped.signal();
        store.lock.unlock();

    }
}
