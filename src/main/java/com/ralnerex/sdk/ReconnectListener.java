/*
 * Receives the reply to the ping that ReconnectThread sends; when the response is OK, it
 * disconnects and then reconnects synchronously. Failures in either step are logged, and a non-OK
 * response does nothing.
 */
package com.ralnerex.sdk;

import java.io.IOException;

import app.common.EpnsListener;
import app.util.Logger;

final class ReconnectListener implements EpnsListener{
    private final ReconnectThread owner;

    ReconnectListener(final ReconnectThread owner){
        this.owner = owner;
    }

    public final void onSubscribe(final ServiceResponse response){
        Logger.logDebug("Client","Performing the reconnect!");
        if(response.isOk()){
            try{
                ReconnectThread.getClient(owner).disconnect();
                // Blocks this callback for up to 40 seconds while the connection is set up.
                ReconnectThread.getClient(owner).connectSynchronously();
            }catch (final ProtocolException e){
                Logger.logException("Client","Error on performing the reconnect", e);
            }catch (final IOException e){
                Logger.logException("Client","Error on performing the reconnect", e);
            }
        }
    }
}
