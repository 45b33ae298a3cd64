/*
 * Runs connection.onShutdown on its own thread so that Client.sendAction can return at once; a
 * RuntimeException is logged together with the triggering action and then rethrown, which ends the
 * thread.
 */
package com.ralnerex.sdk;

import app.util.EventLogger;

final class ConnectThread extends Thread {

    private final Client client;
    private final Action action;

    ConnectThread(final Client client, final Action action)
    {
        this.client = client;
        this.action = action;
    }

    public final void run()
    {
        try
        {
            client.connection.onShutdown();
        }
        catch (RuntimeException e)
        {
            EventLogger.logError("Exception connecting because of action " + action,
                                 String.valueOf(e.getMessage()), "Client");
            throw e;
        }
    }
}
