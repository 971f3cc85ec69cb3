package com.sysalix.trepn.collection;

import com.sysalix.trepn.cpu.AppPreferences;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A fixed-thread pool that will be used for getting system hardware sensor updates. The thread pool
 * ensures that only the minimum number of necessary threads are created by having work be
 * distributed over them.
 */
public class GatheringPool {
    static final String TAG = GatheringPool.class.getSimpleName();
    private final PoolWorker[] workers;
    final Queue queue;
    private final int threadCount;

    /**
     * Create a thread pool with the provided number of threads.
     * @param numThreads The number of threads in the pool.
     */
    public GatheringPool(int numThreads) {
        threadCount = numThreads;
        // Performance mode 4 or higher orders tasks by priority; below that, tasks run in arrival
        // order.
        queue = AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4
                ? new PriorityBlockingQueue() : new LinkedBlockingQueue();
        workers = new PoolWorker[threadCount];
        // Workers start here and never stop. A count of zero leaves nothing to drain the queue.
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new PoolWorker(this);
            new Thread(workers[i]).start();
        }
    }

    /**
     * Clears the work queue of any queued items.
     */
    public void clear() {
        // Lock on the queue itself, the same monitor the workers wait on.
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Enqueue new work on the pool. At some point a thread in the pool will handle the work.
     * @param work The work to enqueue.
     */
    public void enqueue(SensorTask work) {
        synchronized (queue) {
            queue.add(work);
            // Wakes one waiting worker per task; must stay inside the synchronized block or notify
            // throws.
            queue.notify();
        }
    }
}
