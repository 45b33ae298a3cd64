/*
 * Debounces refresh requests. Each tick moves a deadline one second ahead and starts a helper
 * thread if none is running, and the listener's onReset fires once the deadline passes with no
 * newer tick. Every 16th tick refreshes at once, so a steady stream of ticks cannot put a refresh
 * off forever.
 */
package com.ralnerex.j2me.util;

import app.common.EpnsListener;

public final class RefreshScheduler
{
    private static final int REFRESH_DELAY = 1000;

    private final EpnsListener listener;
    private final String threadName;

    private int ticks = 0;
    private RefreshThread refreshThread;
    private long nextRefreshTime = 0;

    public RefreshScheduler(final String threadName, final EpnsListener listener)
    {
        this.threadName = threadName;
        this.listener = listener;
    }

    /** Refreshes immediately on every 16th call; otherwise schedules a refresh one second from now. */
    public void tick()
    {
        // Post-increment means the 16th call sees 15. Example: calls 1 to 15 schedule a refresh,
        // and call 16 resets the count to 0 and refreshes immediately.
        if (this.ticks++ == 15)
        {
            this.ticks = 0;
            this.refresh();
        }
        else
        {
            this.scheduleRefresh();
        }
    }

    private synchronized void scheduleRefresh()
    {
        nextRefreshTime = System.currentTimeMillis() + REFRESH_DELAY;
        if (refreshThread == null)
        {
            refreshThread = new RefreshThread(this, threadName);
            refreshThread.start();
        }
    }

    synchronized long getNextRefreshTime()
    {
        return nextRefreshTime;
    }

    public synchronized void stop()
    {
        if (refreshThread != null)
        {
            refreshThread.cancel();
            refreshThread = null;
        }
    }

    /**
     * Runs onReset on the calling thread, which may be the helper thread, then cancels and drops
     * any helper so the next tick starts a new one.
     */
    void refresh()
    {
        listener.onReset();
        stop();
    }
}
