/*
 * Repeatedly takes tasks from its executor and runs them until takeTask returns null after the
 * idle timeout.
 */
package app.util;

final class WorkerThread extends Thread
{
  private final TaskExecutor executor;

  WorkerThread(TaskExecutor executor, String name)
  {
    super(name);

    this.executor = executor;
  }

  public void run()
  {
    Runnable task = null;
    try
    {
      while ((task = this.executor.takeTask()) != null)
      {
        task.run();
      }
    }
    finally
    {
      // Restart a worker if this one stopped with a failure
      if (task != null)
      {
        // A normal exit leaves task null, so only an exception thrown by a task reaches this
        // replacement.
        synchronized (this.executor)
        {
          this.executor.worker = null;
          this.executor.startWorker();
        }
      }
    }
  }
}
