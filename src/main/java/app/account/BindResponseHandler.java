/*
 * Handles the server's reply to a bind request. On success it stores the returned hash, applies
 * any settings string, saves the settings, announces successful authentication and marks the
 * connection CONNECTED. On failure it first clears the stored server, then recovers by error id:
 * 307 only drops the current connection, 109 closes, re-authorizes through RestfulServiceFactory
 * and restarts the watchdog, and any other error, or a reply with no error object, closes and
 * reports failed authentication.
 */
package app.account;

import app.common.EpnsListener;
import event.AuthenticationEvent;
import event.AuthenticationResult;
import app.util.Logger;

import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.ServiceResponse;

final class BindResponseHandler implements EpnsListener {
    private final BaseCommunicator communicator;

    BindResponseHandler(BaseCommunicator bc) {
        this.communicator = bc;
    }

    public final void onSubscribe(ServiceResponse response) {
        if (response.isOk()) {
            String hash = response.getResult("e_hash");
            this.communicator.settings.setProperty("hash", hash);
            String settingsData = response.getResult("e_settings");
            if (settingsData != null) {
                BaseCommunicator.applySettings(this.communicator, settingsData);
            }
            // A single save persists both the hash and any settings applied just above.
            this.communicator.settings.save();
            this.communicator.eventDispatcher.dispatchEvent(new AuthenticationEvent(AuthenticationResult.authenticationSucceeded, (byte) 0));
            // The success event is dispatched before the status turns CONNECTED.
            this.communicator.setStatus(ConnectionState.CONNECTED);
            return;
        }
        // Runs for every failed reply before the branch, so each error path starts with the stored
        // server cleared.
        this.communicator.clearServer();
        ProtocolException pe = response.error;
        if (pe != null) {
            switch (pe.getErrorId()) {
                case 307:
                    Logger.logDebug("BaseCommunicator", new StringBuffer().append("KO on BIND (see-other-host): ").append(response).toString());
                    // Unlike the other errors, 307 neither closes through close2 nor dispatches a
                    // failure event.
                    this.communicator.onClear();
                    return;
                case 109:
                    Logger.logDebug("BaseCommunicator", new StringBuffer().append("KO on BIND (expired-token): ").append(response).toString());
                    this.communicator.close2();
                    try {
                        RestfulServiceFactory.getInstance();
                        RestfulServiceFactory.authorize(this.communicator.settings);
                        // When authorization succeeds no event is dispatched here; the watchdog is
                        // restarted instead.
                        this.communicator.startWatchdog();
                        return;
                    } catch (Exception e) {
                        Logger.logDebug("BaseCommunicator", new StringBuffer().append("Exception on authorize on bind: ").append(e).toString());
                        this.communicator.close2();
                        this.communicator.eventDispatcher.dispatchEvent(new AuthenticationEvent(AuthenticationResult.authenticationFailed, true));
                        return;
                    }
                default:
                    Logger.logDebug("BaseCommunicator", new StringBuffer().append("KO on BIND: ").append(response).toString());
                    this.communicator.close2();
                    this.communicator.eventDispatcher.dispatchEvent(new AuthenticationEvent(AuthenticationResult.authenticationFailed, true));
                    return;
            }
        }
        // Reached when the reply is not OK yet carries no ProtocolException.
        Logger.logDebug("BaseCommunicator", "NO PE on BIND! ");
        this.communicator.close2();
        this.communicator.eventDispatcher.dispatchEvent(new AuthenticationEvent(AuthenticationResult.authenticationFailed, '\0'));
    }
}
