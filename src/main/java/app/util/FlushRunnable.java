/*
 * Runs on the executor's worker and passes a whole batch of deferred tasks to the owning queue's
 * listener.
 */
package app.util;

final class FlushRunnable implements Runnable
{
  private final CircularBuffer     aggregatedQueue;
  private final BufferedTaskQueue owner;

  FlushRunnable(BufferedTaskQueue owner, CircularBuffer aggregatedQueue)
  {
    this.owner = owner;
    this.aggregatedQueue = aggregatedQueue;
  }

  public void run()
  {
    this.owner.listener.onNotification(aggregatedQueue);
  }
}
