/*
 * Links the brand's push configuration to the client session. The constructor starts the
 * configuration and registers this object as its listener. A non-null id passed to onWarning is
 * stored in the session with a timestamp and sent to the account control with the brand's push
 * type. onStart, unRegister and requestRegistration all clear the stored id and timestamp.
 * unRegister also sets a flag, and the next onIdle call consumes it and stops the configuration
 * once.
 */
package app.push;

import app.common.EpnsListener;
import app.util.Logger;

import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.j2me.util.PushConfiguration;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.MessageDispatcher;
import com.ralnerex.sdk.PushMessage;

public final class PushControl implements EpnsListener
{
  private final PushConfiguration pushConfiguration;
  /**
   * Written by unRegister and read and reset by onIdle; volatile so a write from one thread is
   * visible to the thread that calls onIdle.
   */
  private volatile boolean        unRegistering;

  public PushControl()
  {
    unRegistering = false;
    pushConfiguration = BrandServiceLocator.getInstance().pushConfiguration;
    pushConfiguration.start();
    PushConfiguration.doNothing();
    pushConfiguration.setListener(this);
  }

  public final void unRegister()
  {
    Logger.logDebug("PushControl", "unRegister");
    unRegistering = true;
    clearRegistration();
    pushConfiguration.release();
  }

  public final void requestRegistration()
  {
    Logger.logDebug("PushControl", "requestRegistration");
    clearRegistration();
    pushConfiguration.stop();
  }

  /**
   * Synchronized so two clears don't interleave their property writes and save on the shared
   * session.
   */
  private synchronized void clearRegistration()
  {
    final ClientSession session = XmsControl.requireInstance().client.getSession();
    session.setProperty("PUSH_REGISTRATION_ID", null);
    session.setProperty("PUSH_REGISTRATION_TIMESTAMP", null);
    session.save();
  }

  public final void onWarning(final String registrationId)
  {
    if (registrationId != null)
    {
      final Client client = XmsControl.requireInstance().client;
      final ClientSession session = client.getSession();
      session.setProperty("PUSH_REGISTRATION_ID", registrationId);
      // Milliseconds since the epoch, stored as a decimal string because session properties are
      // set as strings.
      session.setProperty("PUSH_REGISTRATION_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
      session.save();
      client.getAccountControl().sendPushSettings(registrationId, BrandServiceLocator.getInstance().pushType);
    }
  }

  public final void onStart()
  {
    clearRegistration();
  }

  public final void onUserInfo(final PushMessage pushMessage)
  {
    if (pushMessage != null)
    {
      final Client client = XmsControl.requireInstance().client;
      final MessageDispatcher messageHandler = client.getMessageHandler();
      messageHandler.onAccountChanged(pushMessage);
    }
  }

  public final void onIdle()
  {
    // The flag is copied and reset before acting, so one unRegister leads to at most one stop,
    // however often onIdle runs.
    final boolean unRegistering = this.unRegistering;
    this.unRegistering = false;
    if (unRegistering)
    {
      pushConfiguration.stop();
    }
  }
}
