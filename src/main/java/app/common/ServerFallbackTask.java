/*
 * Attempts the communicator's connection once; when the host cannot be found it reloads the server
 * host from configuration, zeroes serverRetrySeconds and sets a 5000 ms retry delay before
 * scheduling another attempt. Other failures leave those fields unchanged and just schedule a
 * retry.
 */
package app.common;

import com.ralnerex.sdk.ConfigInfo;

import app.util.Logger;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;

final class ServerFallbackTask extends TimerTask {
  private final EpnsCommunicator communicator;


  ServerFallbackTask(EpnsCommunicator c) {
    this.communicator = c;
  }

  public final void run() {
    try {
      this.communicator.openConnection();
    } catch(ConnectionNotFoundException e) {
      // Reload the server host from the configuration and retry
      this.communicator.serverHost = ConfigInfo.getValue("ralnerex.epns.server");
      this.communicator.serverRetrySeconds = 0;
      this.communicator.retryDelayMs = 5 * 1000;
      this.communicator.scheduleRetry();
    } catch(IOException e) {
      this.communicator.scheduleRetry();
    } catch(Exception e) {
      Logger.logError("EPNSCommunicator", "Unhandled exception in ConnectionRetryTask "+e);
      this.communicator.scheduleRetry();
    }
  }

  ServerFallbackTask(EpnsCommunicator c, byte unused) {
    this(c);
  }
}
