/*
 * Sends a parameterless ping from its own thread, with a ReconnectListener attached, through
 * Client.sendAction, which starts connecting first if the connection is down.
 */
package com.ralnerex.sdk;

public final class ReconnectThread extends Thread{
    private final Client client;
    
    public ReconnectThread(final Client client){
        super();
        this.client = client;
    }
        
    public final void run(){
        Sdk.getInstance();
        final Action pingAction = Sdk.createAction(ActionType.PING, null);
        pingAction.onRequest(new ReconnectListener(this));
        client.sendAction(pingAction);
    }
    
    static Client getClient(final ReconnectThread source){
        return source.client;
    }
}
