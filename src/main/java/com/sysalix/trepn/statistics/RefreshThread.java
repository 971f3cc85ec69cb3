/*
 * A loop that posts a REFRESH UI event about every 100 ms until stop is called. ProfilingManager
 * runs it on its own thread and stops it by clearing the volatile flag, which the loop reads
 * before each post.
 */
package com.sysalix.trepn.statistics;

import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;

public class RefreshThread implements Runnable {

    final ProfilingManager owner;

    private volatile boolean running;

    public RefreshThread(final ProfilingManager inOwner) {
        this.owner = inOwner;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (running) {
            UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.REFRESH));

            try {
                // An interrupt only cuts the sleep short, and the loop goes on until running is
                // false.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
