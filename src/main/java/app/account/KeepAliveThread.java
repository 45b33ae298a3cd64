/*
 * Runs a five-second check loop that watches the communicator's session. Each cycle scans the
 * waiting actions; if one has been in flight over 20 seconds while the reader has been silent over
 * 3 seconds, the thread stops itself and calls onClear. Otherwise, when CONNECTED and nothing has
 * been sent for longer than the communicator's timeout, it queues a PING action through onAction.
 * shutdown wakes the wait and blocks until run has exited.
 */
package app.account;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionType;
import com.ralnerex.sdk.Sdk;

import java.util.Enumeration;

final class KeepAliveThread extends Thread {
    private final BaseCommunicator communicator;
    private volatile boolean finished;
    private volatile boolean running;

    KeepAliveThread(BaseCommunicator bc) {
        this.communicator = bc;
        this.finished = false;
        this.running = true;
    }

    public final void run() {
        long last = System.currentTimeMillis();
        while (isRunning()) {
            long now = 0;
            synchronized (this) {
                // Waits out what remains of the 5000 ms period; woken after 1200 ms, the next wait
                // is 3800 ms.
                while (this.running && (now = System.currentTimeMillis()) - last < 5000) {
                    try {
                        wait(5000 - (now - last));
                    } catch (InterruptedException e) {
                    }
                }
            }
            last = now;
            if (isRunning()) {
                if (isResponsive()) {
                    // lastActivity is set by ActionSenderThread on each send attempt, so a ping
                    // goes out only after a quiet period longer than timeout, measured in
                    // milliseconds.
                    if (ConnectionState.CONNECTED.equals(this.communicator.getDispatcher()) && System.currentTimeMillis() - this.communicator.lastActivity > this.communicator.timeout) {
                        Action pingAction = Sdk.createAction(ActionType.PING, null);
                        this.communicator.onAction(pingAction);
                    }
                } else {
                    // The loop ends on its next check and the normal exit sets finished.
                    this.running = false;
                    this.communicator.onClear();
                }
            } else {
                // Shutdown was requested during the wait; marks finished and wakes shutdown the
                // same way as the exit below the loop.
                synchronized (this) {
                    this.finished = true;
                    notifyAll();
                }
                return;
            }
        }
        synchronized (this) {
            this.finished = true;
            notifyAll();
        }
    }

    private boolean isResponsive() {
        synchronized (this.communicator.queueLock) {
            long now = System.currentTimeMillis();
            Enumeration e = this.communicator.waitingActions.elementsEnumeration();
            while (e.hasMoreElements()) {
                Action action = (Action) e.nextElement();
                // The scan runs from oldest to newest, and the first finished action ends it as
                // responsive, so in-flight actions after it are not checked.
                if (action.isDone()) {
                    return true;
                }
                // A zero timestamp means the action was requeued and is not in flight. Example:
                // sent at t, checked at t+25000 with the reader last active at t+21000, so 25000 >
                // 20000 and 4000 > 3000, and the session counts as unresponsive.
                if (action.getTimestamp() != 0 && now - action.getTimestamp() > 20000 && System.currentTimeMillis() - this.communicator.reader.getLastActivityTime() > 3000) {
                    return false;
                }
            }
            return true;
        }
    }

    private synchronized boolean isRunning() {
        return this.running;
    }

    public final void shutdown() {
        synchronized (this) {
            this.running = false;
            notifyAll();
            // wait releases this monitor, letting run enter its synchronized block to set
            // finished.
            while (!this.finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    KeepAliveThread(BaseCommunicator bc, byte b) {
        this(bc);
    }
}
