package com.sysalix.trepn.daemon;

/**
 * This class is responsible to manage the timeout delay coming from the connection process. 
 *
 */
class TimeoutWatchdog extends Thread {
	final DaemonConnection connection;
	private volatile boolean running = true;
    private int timeoutMillis;

	public TimeoutWatchdog(DaemonConnection connection, int timeout) {
		super();
		this.connection = connection;
        timeoutMillis = timeout;
	}

    /**
     * Setting the flag does not wake a sleeping thread. The flag is checked again after the sleep.
     */
    public void cancel() {
        running = false;
    }

	@Override
	public void run() {
		if (running) {
			try {
                Thread.sleep(timeoutMillis);
			}
			catch (InterruptedException e) {
				// ignore
			}
		}
		// An interrupt ends the sleep early, but disconnect still runs unless cancel() was called.
		if (running) {
			connection.disconnect();
		}
	}
}
