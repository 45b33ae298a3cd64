/*
 * Attempts the communicator's connection once as a TimerTask; a host that cannot be found leads to
 * scheduleReconnect, while any other I/O failure or unexpected exception leads to scheduleRetry,
 * with unexpected ones logged first.
 */
package app.common;

import app.util.Logger;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;

final class ConnectionRetryTask extends TimerTask {
  private final EpnsCommunicator communicator;

  ConnectionRetryTask(EpnsCommunicator c) {
    this.communicator = c;
  }

  public final void run() {
    try {
      this.communicator.openConnection();
    } catch(ConnectionNotFoundException e) {
      this.communicator.scheduleReconnect();
    } catch(IOException e) {
      this.communicator.scheduleRetry();
    } catch(Exception e) {
      Logger.logError("EPNSCommunicator", "Unhandled exception in ConnectionRetryTask "+e);
      this.communicator.scheduleRetry();
    }
  }

  /**
   * The byte argument is ignored; this behaves exactly like the one-argument constructor.
   */
  ConnectionRetryTask(EpnsCommunicator c, byte unused) {
    this(c);
  }
}
