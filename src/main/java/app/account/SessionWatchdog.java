/*
 * Low-priority thread that keeps trying to reconnect while the communicator is running and in the
 * DISCONNECTED or DISCONNECTING state. Each pass closes the connection, sleeps two seconds and
 * calls onShutdown; every seventh pass it clears the stored server if one is set. It stops once
 * six minutes pass without a touch, and on exit clears the communicator's watchdog reference while
 * holding the communicator's lock.
 */
package app.account;

final class SessionWatchdog extends Thread {
    private long lastTouchTime;
    private final BaseCommunicator communicator;
    private int retries;

    public SessionWatchdog(BaseCommunicator backend) {
        this.communicator = backend;
        this.retries = 0;
        this.lastTouchTime = System.currentTimeMillis();
        setPriority(Thread.MIN_PRIORITY);
    }

    public final synchronized void touch() {
        this.lastTouchTime = System.currentTimeMillis();
    }

    private synchronized long getLastTouchTime() {
        return this.lastTouchTime;
    }

    public final void run() {
        while (this.communicator.isRunning() && (ConnectionState.DISCONNECTED.equals(this.communicator.getDispatcher()) || ConnectionState.DISCONNECTING.equals(this.communicator.getDispatcher()))) {
            this.communicator.closeConnection(false);
            // 360000 ms is six minutes; each touch restarts that window.
            if (System.currentTimeMillis() - getLastTouchTime() > 360000) {
                break;
            }
            // retries goes 0 to 5 without clearing, so the seventh pass, seeing 6, clears the
            // server and starts the count again.
            if (this.retries++ > 5) {
                if (this.communicator.settings.getProperty("server") != null) {
                    this.communicator.clearServer();
                }
                this.retries = 0;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            this.communicator.onShutdown();
        }
        synchronized (this.communicator) {
            this.communicator.watchdog = null;
        }
    }
}
