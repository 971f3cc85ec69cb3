package com.sysalix.trepn.collection;

/**
 * This thread pulls tasks from the queue and fires them off.
 */
class QueueDrainer implements Runnable {
    final SensorMonitor manager;
    private volatile boolean running;

    QueueDrainer(SensorMonitor manager) {
        this.manager = manager;
        running = true;
    }

    /**
     * Stop the queue drainer.
     */
    public void stop() {
        running = false;
    }

    /**
     * Returns true if the queue drainer is running.
     * @return Returns true if the queue drainer is running.
     */
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        while (running) {
            // Drains every queued task in turn. When the queue is empty it sleeps 50 ms and
            // leaves, so the outer loop can recheck the running flag.
            while (true) {
                SensorTask next = (SensorTask) manager.getTaskQueue().poll();
                if (next == null) {
                    try {
                        Thread.sleep(50);
                        break;
                    } catch (InterruptedException e) {
                        // An interrupt also just leaves the inner loop.
                        break;
                    }
                } else {
                    manager.powerMonitor.enqueue(next);
                }
            }
        }
    }
}
