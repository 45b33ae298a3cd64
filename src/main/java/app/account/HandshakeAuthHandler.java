package app.account;

import app.common.EpnsListener;

import java.util.zip.DeflaterOutputStream;

import app.util.Logger;
import app.util.SecurityUtils;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionType;
import com.ralnerex.sdk.ConfigInfo;
import com.ralnerex.sdk.ServiceResponse;
import com.ralnerex.sdk.Sdk;

import event.AuthenticationEvent;
import event.AuthenticationResult;

import java.io.OutputStream;

/**
 * Handles the HANDSHAKE result and on success answers the challenge with a
 * CHALLENGE_RESPONSE_BIND.
 */
final class HandshakeAuthHandler implements EpnsListener { 
    final BaseCommunicator communicator;
    
    /**
     * Constructs the handler
     * 
     * @param communicator the communicator that sent the HANDSHAKE action
     */
    HandshakeAuthHandler(BaseCommunicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Handles the result for the HandshakeAuth action.
     * 
     * @param result the result from the server
     */
    public void onSubscribe(ServiceResponse result) {
        // A missing "e_streamcompression" counts as supported; only "0" turns it off.
        if (result.isOk()) {
            // check if the server supports compression (only if our config enabled it)
            if (ConfigInfo.getBoolean("ralnerex.compression")
                    && !"0".equals(result.getResult("e_streamcompression"))) {  
                    
                // Reader buffering is enabled before the output is wrapped.
                communicator.reader.enableBuffering();
                ServiceFactory.getInstance();
                final OutputStream stream = communicator.getOutput();
                // With syncFlush true, flush() pushes out all compressed data written so far, so
                // actions are not held back in the deflater.
                final DeflaterOutputStream compressed = new DeflaterOutputStream(stream, true);
                // All later writes, including the bind below, go through the compressor.
                communicator.setOutputStream(compressed);
                
            }
            
            // determine time difference between client and server
            try {
                // The stored value is client minus server in milliseconds. Example: client 1000500
                // and server 1000000 give "500", so the client is ahead. A missing or non-numeric
                // "e_time" keeps the previous value.
                final long ct = System.currentTimeMillis();
                final long st = Long.parseLong(result.getResult("e_time"));
                
                communicator.settings.setProperty("Client.server.timediff", String.valueOf(ct - st));
                communicator.settings.save();
            } catch (NumberFormatException nfe) {
                // ignore malformed server time
            }
            
            // sending the response
            final String response = SecurityUtils.signRequest(
                    result.getResult("e_challenge"),
                    communicator.settings.getProperty("access_token"),
                    communicator.settings.getProperty("client_id"));

            final Action bind = Sdk.createAction(ActionType.CHALLENGE_RESPONSE_BIND, null);
            // override the protocol name
            bind.onNamedValue("e_protocol", communicator.factory.name);

            // set clientversion
            bind.onNamedValue("e_clientversion", 
                    ConfigInfo.getValue("ralnerex.client.version"));

            // Hash stored by ChallengeResponseHandler after an earlier successful bind.
            String hash = communicator.settings.getProperty("hash");
            if (hash != null) {
                // set hash, if available
                bind.onNamedValue("e_hash", hash);
            }
            bind.onNamedValue("e_response", response);

            bind.onNamedValue("e_clientid", 
                    communicator.settings.getProperty("client_id"));

            // set client information values
            communicator.addClientInfo(bind);
            bind.markUrgent();
            bind.onRequest(new ChallengeResponseHandler(this));
            communicator.onAction(bind);
            
        } else {
            // On failure the server is forgotten, the connection closed and authentication
            // reported as failed.
            Logger.logDebug("BaseCommunicator", "KO on HANDSHAKE_AUTH: " + result);
            // reset the stored server URL
            BaseCommunicator.resetServer(communicator);
            communicator.close2();
            communicator.eventDispatcher.dispatchEvent(new AuthenticationEvent(
                    AuthenticationResult.authenticationFailed, result.error));
        }
    }

}
