/*
 * Timer task that ends a deferral window by calling the owner's flush.
 */
package app.util;

import java.util.TimerTask;

final class FlushTask extends TimerTask
{
  private final BufferedTaskQueue owner;

  FlushTask(BufferedTaskQueue owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    this.owner.flush();
  }
}
