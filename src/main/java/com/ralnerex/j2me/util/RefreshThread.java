/*
 * Helper thread that sleeps until the owner's deadline has passed, then calls the owner's refresh
 * unless cancel was called in the meantime. It reads the deadline again after each sleep because
 * ticks can move it later.
 */
package com.ralnerex.j2me.util;

final class RefreshThread extends Thread
{
    private final RefreshScheduler owner;
    private boolean cancelled;

    public RefreshThread(final RefreshScheduler owner, final String threadName)
    {
        super(threadName + "refresh-helper");
        this.owner = owner;
        this.cancelled = false;
    }

    public synchronized void cancel()
    {
        cancelled = true;
    }

    private synchronized boolean isCancelled()
    {
        return cancelled;
    }

    public void run()
    {
        while (!isCancelled())
        {
            long now = System.currentTimeMillis();
            long next = owner.getNextRefreshTime();
            if (now >= next)
            {
                break;
            }
            try
            {
                // The extra 10 ms puts the next check past the deadline. Example: with 1000 ms
                // left, it sleeps 1010 ms. An interrupt only leads to an earlier recheck.
                Thread.sleep((next - now) + 10);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
        if (!isCancelled())
        {
            owner.refresh();
        }
    }
}
