/*
 * Runs submitted tasks in order on a single worker thread that submit creates on demand. The
 * worker exits after two seconds without work and the next submit recreates it. The queue lock
 * guards the tasks, while the executor's own lock guards the worker field.
 */
package app.util;

public final class TaskExecutor
{
  private final CircularBuffer taskQueue;
  private final String    threadName;
  
  Thread worker;

  public TaskExecutor()
  {
    this(null);
  }

  /**
   * Constructor for TaskExecutor.
   */
  public TaskExecutor(String name)
  {
    this.threadName = ("Executor-" + name);
    this.taskQueue = new CircularBuffer();
  }

  private synchronized void clearWorker()
  {
    this.worker = null;
  }

  final Runnable takeTask()
  {
    synchronized (this.taskQueue)
    {
      Runnable task = null;

      if (!this.taskQueue.isEmpty())
      {
        task = (Runnable)this.taskQueue.removeFirst();
      }
      else
      {
        long currTime = 0;
        long idleWorkerTime = 2000L;
        final long startTime = currTime = System.currentTimeMillis();

        while ((this.taskQueue.isEmpty()) && ((currTime - startTime) < idleWorkerTime))
        {
          try
          {
            // Waits only for the time left in the two-second window; if woken after 500 ms with
            // the queue still empty, the next wait is 1500 ms.
            this.taskQueue.wait(idleWorkerTime - (currTime - startTime));
          }
          catch (InterruptedException e)
          {
          }

          currTime = System.currentTimeMillis();
        }

        if (!this.taskQueue.isEmpty())
        {
          task = (Runnable)this.taskQueue.removeFirst();
        }
        else
        {
          // Clearing the field before returning null lets the next submit start a fresh worker.
          clearWorker();
        }
      }

      return task;
    }
  }

  public int pendingCount()
  {
    synchronized (this.taskQueue)
    {
      return this.taskQueue.size();
    }
  }

  public void submit(Runnable task)
  {
    synchronized (this.taskQueue)
    {
      this.taskQueue.addLast(task);
      this.taskQueue.notifyAll();
    }

    startWorker();
  }

  final synchronized void startWorker()
  {
    if (this.worker == null)
    {
      this.worker = new WorkerThread(this, this.threadName);
      this.worker.start();
    }
  }
}
