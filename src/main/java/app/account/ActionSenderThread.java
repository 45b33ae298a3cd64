/*
 * Runs a background loop that takes actions from the communicator's outgoing queues and writes
 * each one as a single newline-terminated line to the communicator's output stream. Urgent actions
 * in priorityActions go before pendingActions. Every action taken is recorded in waitingActions
 * and actionsById, capped at 200 entries, so later replies can be matched by key. When a send
 * fails, the action goes back to the front of its queue and the loop pauses two seconds, unless a
 * connect or authentication is in progress. All queue access holds the communicator's queueLock,
 * and shutdown blocks until the loop has exited.
 */
package app.account;

import app.util.Logger;

import com.ralnerex.sdk.Action;

import java.io.OutputStream;

final class ActionSenderThread extends Thread {
    private final BaseCommunicator communicator;
    /**
     * Set only by run as its last step; shutdown waits on this object until it becomes true.
     */
    private volatile boolean finished;
    private volatile boolean running;

    ActionSenderThread(BaseCommunicator bc) {
        this.communicator = bc;
        this.finished = false;
        this.running = true;
    }

    public final void run() {
        while (isRunning()) {
            boolean sent = false;
            Action action = null;
            ConnectionState state;
            synchronized (this.communicator.queueLock) {
                // The condition is checked again after every wake, because wait can return on
                // interrupt or without a notify; testing running lets shutdown's notifyAll end the
                // wait.
                while (this.communicator.pendingActions.isEmpty() && this.communicator.priorityActions.isEmpty() && this.running) {
                    try {
                        this.communicator.queueLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // After shutdown nothing is taken from the queues and action stays null.
                if (this.running) {
                    if (!this.communicator.priorityActions.isEmpty()) {
                        action = (Action) this.communicator.priorityActions.removeFirst();
                    } else {
                        action = (Action) this.communicator.pendingActions.removeFirst();
                    }
                    this.communicator.waitingActions.addLast(action);
                    this.communicator.actionsById.put(action.getKey(), action);
                    // When the 201st entry is added, the oldest waiting action is dropped from
                    // both structures, so a later lookup by its key finds nothing.
                    if (this.communicator.waitingActions.size() > 200) {
                        Action evicted = (Action) this.communicator.waitingActions.removeFirst();
                        this.communicator.actionsById.remove(evicted.getKey());
                    }
                }
            }
            // The write happens outside queueLock, so other threads can keep enqueuing while a
            // slow stream write blocks.
            if (this.running) {
                sent = sendAction(action);
                long now = System.currentTimeMillis();
                // The timestamp is set even when the send failed; the failure path below resets it
                // to 0.
                action.setTimestamp(now);
                this.communicator.lastActivity = now;
            }
            if (!sent) {
                if (action != null) {
                    synchronized (this.communicator.queueLock) {
                        // The action is requeued only if it is still the newest waiting entry,
                        // which guards against the list having changed while the lock was
                        // released.
                        if (!this.communicator.waitingActions.isEmpty() && this.communicator.waitingActions.peekLast() == action) {
                            // A zero timestamp marks the action as not in flight;
                            // KeepAliveThread.isResponsive ignores such entries.
                            action.setTimestamp(0);
                            this.communicator.waitingActions.removeLast();
                            this.communicator.actionsById.remove(action.getKey());
                            if (action.isUrgent()) {
                                // addFirst puts the action ahead of everything queued, so it is
                                // the next one retried.
                                this.communicator.priorityActions.addFirst(action);
                            } else {
                                this.communicator.pendingActions.addFirst(action);
                            }
                        }
                    }
                }
                // Pauses two seconds unless shut down, or unless the state is AUTHENTICATING or
                // CONNECTING for a non-urgent action; in those two states a non-urgent action
                // skips the pause and the loop goes straight back to the queues.
                if (this.running && ((state = this.communicator.getDispatcher()) != ConnectionState.AUTHENTICATING && state != ConnectionState.CONNECTING || action.isUrgent())) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
        // Wakes a caller blocked in shutdown.
        synchronized (this) {
            this.finished = true;
            notifyAll();
        }
    }

    private synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * Clears the flag, wakes the sender if it waits on queueLock, then blocks until run sets
     * finished; calling this from the sender thread itself would never return.
     */
    public final void shutdown() {
        synchronized (this) {
            this.running = false;
        }
        synchronized (this.communicator.queueLock) {
            this.communicator.queueLock.notifyAll();
        }
        synchronized (this) {
            while (!this.finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private boolean sendAction(Action action) {
        // Writes only when CONNECTED, or when AUTHENTICATING and the action is urgent; in any
        // other state it returns false without touching the stream.
        if (this.communicator.getDispatcher() == ConnectionState.CONNECTED || (this.communicator.getDispatcher() == ConnectionState.AUTHENTICATING && action.isUrgent())) {
            try {
                OutputStream out = this.communicator.getOutput();
                action.write(out);
                out.write("\n".getBytes());
                out.flush();
                return true;
            } catch (Exception e) {
                Logger.logException("BaseCommunicator", "Error on sendingActionToBackend", e);
                // A write failure makes the communicator clear its connection; returning false
                // makes run requeue the action.
                this.communicator.onClear();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The byte argument is ignored.
     */
    ActionSenderThread(BaseCommunicator bc, byte b) {
        this(bc);
    }
}
