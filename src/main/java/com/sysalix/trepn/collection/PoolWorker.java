/*
 * Worker loop for a GatheringPool that never exits. It waits on the shared queue's monitor until
 * enqueue adds a task and notifies. It then takes one task, trims the backlog, and reports the
 * remaining count to the profiling manager. The task runs outside the lock, so other workers can
 * keep taking tasks meanwhile.
 */
package com.sysalix.trepn.collection;

import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.statistics.ProfilingManager;

/**
 * An individual thread of the gathering pool. These do the work on a thread other than the UI
 * thread.
 */
class PoolWorker implements Runnable {
    final GatheringPool pool;

    PoolWorker(GatheringPool pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        SensorTask task = null;
        int queueCount = 0;
        while (true) {
            synchronized (pool.queue) {
                while (pool.queue.isEmpty()) {
                    try {
                        pool.queue.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                task = (SensorTask) pool.queue.poll();
                queueCount = pool.queue.size();
                // Items are dropped from the head until fewer than 10000 remain; with the priority
                // queue, the head holds the highest-priority tasks.
                while (pool.queue.size() >= 10000) {
                    pool.queue.poll();
                }
            }

            ProfilingManager.getInstance().scheduleUpdate(queueCount);
            try {
                task.run();
            } catch (RuntimeException runtime) {
                if (TrepnLog.isDebugLogging()) {
                    TrepnLog.logErrorWithException(GatheringPool.TAG,
                            "A gathering thread encountered a runtime exception.", runtime);
                }
            }
        }
    }
}
