/*
 * Handles the server's answer to the CHALLENGE_RESPONSE_BIND action that HandshakeAuthHandler
 * sends after the handshake, finishing the login started by BaseCommunicator.setActive. It reaches
 * the connection state only through the handler's communicator. On success it stores the user id,
 * hash and settings, saves them, fires a success event and moves to CONNECTED. On failure it
 * clears the stored server, then picks by error id: reconnect, rebind, reauthorize, or close and
 * report.
 */
package app.account;

import app.common.EpnsListener;

import app.util.Logger;

import com.ralnerex.sdk.MessageDispatcher;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.ServiceResponse;

import event.AuthenticationEvent;
import event.AuthenticationResult;

final class ChallengeResponseHandler implements EpnsListener {
    private final HandshakeAuthHandler handler;
    
    ChallengeResponseHandler(final HandshakeAuthHandler aHandler) {
        handler = aHandler;
    }

    /**
     * Handles the result of the CHALLENGE_RESPONSE_BIND action
     *
     * @param result service response
     */
    public void onSubscribe(ServiceResponse result) {
        if (result.isOk()) {
            // set the received bind stuff in our properties list
            String nid = result.getResult("e_networkid");
            // An empty or absent network id leaves userId as it was. Only text before an '@' at
            // index 1 or later is kept, so "abc@host" becomes "abc", while "@host" is stored
            // whole.
            if (nid != null && nid.length() > 0) {
                final int index = nid.indexOf('@');
                if (index > 0) {
                    nid = nid.substring(0, index);
                }
                handler.communicator.settings.setProperty("userId", nid);
            }
            String hash = result.getResult("e_hash");
            handler.communicator.settings.setProperty("hash", hash);

            // applySettings URL-decodes the comma-separated name=value list and stores each pair
            // as "e_settings:name".
            String settings = result.getResult("e_settings");
            if (settings != null) {
                BaseCommunicator.applySettings(handler.communicator, settings);
            }
            // The single save persists userId, hash and settings together. CONNECTED is set only
            // after listeners have seen the success event.
            handler.communicator.settings.save();
            handler.communicator.eventDispatcher.dispatchEvent(new AuthenticationEvent(
                     AuthenticationResult.authenticationSucceeded));
            
            handler.communicator.setStatus(ConnectionState.CONNECTED);

        } else {
            // This runs for every failure before the error id is examined. The next setActive
            // therefore has no stored server and asks RestfulServiceFactory for the URL.
            handler.communicator.clearServer();    
            final ProtocolException pe = result.error;
            if (pe != null) {
                
                switch (pe.getErrorId()) {
                    // onClear sets DISCONNECTING and starts the session watchdog to reconnect. It
                    // does nothing while closeConnection is running.
                    case 307: // see other host
                        Logger.logDebug("BaseCommunicator", "KO on CHALLENGE_RESPONSE_BIND "
                                + "(see-other-host): " + result);

                        // empty the stored server so the old one is not tried again
                        handler.communicator.settings.setProperty("server", null);
                        
                        // just clean up the session and reconnect
                        handler.communicator.onClear();

                        break;
                        

                    // The clientsession_id returned in the result is sent as the BIND hash. Its
                    // answer goes to BindResponseHandler.
                    case 305: // bind conflict
                        Logger.logDebug("BaseCommunicator", 
                                "KO on CHALLENGE_RESPONSE_BIND (conflict): " + result);

                        BaseCommunicator.sendBind(handler.communicator,
                                result.getResult("clientsession_id"));
                        break;

                    // close2 drops the watchdog, so startWatchdog after a successful authorize
                    // creates a fresh one that reconnects. If authorize throws, the connection is
                    // closed again and a failure event carries the protocol error.
                    case 105:
                    case 109: // expired or invalid token
                        Logger.logDebug("BaseCommunicator", 
                                "KO on CHALLENGE_RESPONSE_BIND (expired-token): " + result);

                        // authenticate, handle in response on restful request
                        handler.communicator.close2();
                        try {
                            RestfulServiceFactory.getInstance();
                            RestfulServiceFactory.authorize(handler.communicator.settings);
                            // restart connection after authenticating
                            handler.communicator.startWatchdog();
                        } catch (Exception ex) {
                            Logger.logDebug("BaseCommunicator", 
                                    "Exception on authorize on challenge_response_bind: " + ex);
                            handler.communicator.close2();
                            handler.communicator.eventDispatcher.dispatchEvent(
                                    new AuthenticationEvent(AuthenticationResult.authenticationFailed, pe));
                        }
                        break;

                    // Passing null means the new BIND carries no e_hash parameter.
                    case 315: // bind again without a hash
                        Logger.logDebug("BaseCommunicator", 
                                "KO on CHALLENGE_RESPONSE_BIND (conflict): " + result);
                        BaseCommunicator.sendBind(handler.communicator, null);
                        break;                        

                    // Besides closing and sending the failure event, the error is also passed to
                    // the transport client's eventListener when both exist.
                    case 512:
                        Logger.logDebug("BaseCommunicator", 
                                "KO on CHALLENGE_RESPONSE_BIND: " + result);
                        handler.communicator.close2();

                        handler.communicator.eventDispatcher.dispatchEvent(
                                new AuthenticationEvent(
                                        AuthenticationResult.authenticationFailed, pe));
                        
                        // inform the transport's client about the error
                        final MessageDispatcher transport = handler.communicator.transport;
                        if (transport.client != null && pe != null
                                && transport.client.eventListener != null) {
                            transport.client.eventListener.onException(pe);
                        }
                        break;
                        
                    // Any other error id closes the connection and reports failure.
                    default:
                        // unhandled protocol problem
                        Logger.logDebug("BaseCommunicator", "KO on CHALLENGE_RESPONSE_BIND: " + result);
                        handler.communicator.close2();
                        handler.communicator.eventDispatcher.dispatchEvent(
                                new AuthenticationEvent(AuthenticationResult.authenticationFailed, pe));
                        break;

                }
            } else {
                // With no error object, the failure event carries a null exception.
                Logger.logDebug("BaseCommunicator", "NO RESULT on CHALLENGE_RESPONSE_BIND! ");
                handler.communicator.close2();
                handler.communicator.eventDispatcher.dispatchEvent(
                        new AuthenticationEvent(AuthenticationResult.authenticationFailed, pe));
            }
        }
    }
}
