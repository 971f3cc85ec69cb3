/*
 * Runs on a background thread and executes each task it polls from the storage manager's
 * pending-read deque, then sleeps 100 ms before polling again. Interrupts are ignored, and after
 * stop() the loop exits once the current task finishes.
 */
package com.sysalix.trepn.export;

import com.sysalix.trepn.export.task.Task;

/**
 * Helper task for running the pending buffer
 * store tasks in the background.
 */
public class CleanupTask implements Runnable {

    final StorageManager store;
    /**
     * Volatile so that a stop() call from another thread is seen by both loop checks without
     * locking.
     */
    private volatile boolean running;

    public CleanupTask(StorageManager store) {
        this.store = store;
        this.running = true;
    }

    public void stop() { this.running = false; }

    public boolean isRunning() { return this.running; }

    @Override
    public void run() {

        while (this.running) {
           Task task = null;
            while (this.running && (task = store.getPendingReads()
                           .pollFirst()) != null) {
                if (task != null)
                    task.execute();
            }

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ex) { }
        }
    }
}
