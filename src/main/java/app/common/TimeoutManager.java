/*
 * Keeps at most one pending 30-second timeout per message type in a 16-slot table, all run by one
 * Timer. Scheduling a type cancels its earlier task first, and cancelAll empties every slot; all
 * methods synchronize on the manager.
 */
package app.common;

import protocol.Packet;

import java.util.Timer;
import java.util.TimerTask;

final class TimeoutManager {
  private final Timer timer;
  // one pending timeout per message type
  private final TimerTask[] scheduled = new TimerTask[16];
  final EpnsListener listener;

  public TimeoutManager(EpnsListener listener) {
    this.timer = new Timer();
    this.listener = listener;
  }

  public final synchronized void cancelTask(int type) {
    if(scheduled[type] != null) {
      scheduled[type].cancel();
      scheduled[type] = null;
    }
  }

  public final synchronized void scheduleTask(Packet msg, int type) {
    cancelTask(type);

    TimerTask task = new TimeoutTask(this, msg, type);
    scheduled[type] = task;
    timer.schedule(task, 30000L);
  }
  
  public final synchronized void cancelAll() {
    for(short i = 0; i < 16; i++) {
      cancelTask(i);
    }
  }
}
