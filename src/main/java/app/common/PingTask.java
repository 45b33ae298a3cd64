/*
 * Sends a Ping on the communicator's connection through the timed path under type 11, so a reply
 * of that type must arrive within 30 seconds; any failure to send is treated as a lost connection.
 */
package app.common;

import protocol.message.Ping;
import app.util.Logger;

import java.io.IOException;
import java.util.TimerTask;

final class PingTask extends TimerTask {
  private final EpnsCommunicator communicator;

  PingTask(EpnsCommunicator c) {
    this.communicator = c;
  }

  public final void run() {
    try {
      if(false) {
        // sendMessageTimed passes I/O errors through unchecked
        throw new IOException();
      }
      this.communicator.connection.sendMessageTimed(new Ping(), 11);
    } catch(IOException e) {
      e.printStackTrace();
      this.communicator.onConnectionLost();
    } catch(Exception e) {
      Logger.logError("EPNSCommunicator", "Unhandled exception in PingTask "+e);
      this.communicator.onConnectionLost();
    }
  }

  PingTask(EpnsCommunicator c, byte unused) {
    this(c);
  }
}
