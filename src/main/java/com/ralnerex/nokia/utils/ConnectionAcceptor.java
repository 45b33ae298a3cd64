/*
 * Background thread that accepts local message connections for a NokiaMidletMessagesServer one at
 * a time. It stores each accepted connection in the server's shared clientConnection field and
 * handles it synchronously through handleClientMessage before accepting the next.
 */
package com.ralnerex.nokia.utils;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

import java.io.IOException;

final class ConnectionAcceptor extends Thread {
    private final NokiaMidletMessagesServer server;
    private boolean stopped;

    ConnectionAcceptor(NokiaMidletMessagesServer server) {
        this.server = server;
        this.stopped = false;
    }

    public void run() {
        server.clientConnection = null;
        // The loop ends only when acceptAndOpen throws an IOException, because nothing else sets
        // stopped.
        while (!stopped) {
            try {
                server.clientConnection = (LocalMessageProtocolConnection) ((LocalMessageProtocolServerConnection) server.serverConnection).acceptAndOpen();
                if (server.clientConnection != null) {
                    NokiaMidletMessagesServer.handleClientMessage(server);
                }
            } catch (IOException ioe) {
                stopped = true;
            }
        }
    }
}
