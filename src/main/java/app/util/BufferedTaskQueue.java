/*
 * Runs tasks on one TaskExecutor until more than five are waiting. That starts a five-second
 * window in which enqueueOrDefer collects the deferrable variant in a pending buffer instead. When
 * the timer fires, flush submits the buffer as one FlushRunnable for the listener, and normal
 * submission resumes.
 */
package app.util;

import app.common.EpnsListener;

import java.util.Timer;

public final class BufferedTaskQueue
{
  private final TaskExecutor executor;
  private               CircularBuffer pending;
  private               Timer      flushTimer;
  private volatile boolean     flushScheduled = false;
  final EpnsListener listener;

  /**
   * Constructor for BufferedTaskQueue.
   */
  public BufferedTaskQueue(EpnsListener listener)
  {
    this.executor = new TaskExecutor();
    this.pending = new CircularBuffer();
    this.listener = listener;
  }

  public synchronized void enqueue(Runnable task)
  {
    this.executor.submit(task);
  }

  public synchronized void enqueueOrDefer(Runnable task, Runnable deferrabletask)
  {
    // This check comes first so that the call crossing the threshold is already deferred. With six
    // tasks pending, flushScheduled turns true and deferrabletask goes to pending instead of task
    // running.
    scheduleFlush();

    if (this.flushScheduled)
    {
      this.pending.addLast(deferrabletask);
    }
    else
    {
      this.executor.submit(task);
    }
  }

  private synchronized void scheduleFlush()
  {
    // Schedule a flush only if we're not scheduled yet
    // and there's more than 5 tasks queued up
    if (!this.flushScheduled && this.executor.pendingCount() > 5)
    {
      this.flushScheduled = true;
      this.flushTimer = new Timer();
      FlushTask flushTask = new FlushTask(this);
      this.flushTimer.schedule(flushTask, 5000L);
    }
  }

  final synchronized void flush()
  {
    if (this.flushScheduled)
    {
      FlushRunnable flusher = new FlushRunnable(this, this.pending);
      this.executor.submit(flusher);

      this.pending = new CircularBuffer();
      this.flushScheduled = false;
      this.flushTimer.cancel();
      this.flushTimer = null;
    }
  }
}
