/*
 * Fires when a timed packet goes unanswered: it empties its own slot in the manager and then hands
 * the packet to the manager's listener through onMessageSent.
 */
package app.common;

import protocol.Packet;
import app.util.Logger;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
  private final TimeoutManager manager;
  private final int slot;
  private final Packet message;

  public TimeoutTask(TimeoutManager manager, Packet message, int slot) {
    this.manager = manager;
    this.message = message;
    this.slot = slot;
  }

  public final void run() {
    try {
      manager.cancelTask(slot);
      manager.listener.onMessageSent(message);
    } catch(Exception e) {
      Logger.logError("EPNSTimeoutHandler", "Unhandled exception: "+e);
      throw new IllegalStateException();
    }
  }
}
