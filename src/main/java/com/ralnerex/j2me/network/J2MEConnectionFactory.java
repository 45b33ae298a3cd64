package com.ralnerex.j2me.network;

import app.account.ServiceFactory;
import app.account.HttpConnectionWrapper;

import app.common.EpnsListener;

import app.util.Logger;

import java.io.IOException;

/**
 * Connection factory based on J2ME sockets.
 */
public final class J2MEConnectionFactory extends ServiceFactory {

    // The actual socket connection
    private EpnsListener connection;

    /**
     * Must be set before open is called, because constructing the stream connection calls
     * ensureConnected, which dereferences it.
     */
    public ConnectivityChecker connectivityChecker;

    /**
     * Create a connection using the provided socket server name and port.
     */
    public final EpnsListener open(final String url, final boolean useSSL) throws IOException {
        Logger.logInfo("J2MEConnectionFactory", "Opening a new stream connection to " + url);
        // Replaces the stored connection. The previous one is not stopped here, so callers must
        // close it themselves.
        connection = new J2MEStreamConnection(this, url, useSSL);
        return connection;
    }

    public final EpnsListener getConnection() throws IOException {
        if (connection == null || !connection.isStopped()) {
            throw new IOException("Connection not open. createConnection(String url) must be called first.");
        }

        return connection;
    }

    public final HttpConnectionWrapper openHttpConnection(String url) throws IOException {
        return new HttpConnectionWrapper(this, url);
    }

    /**
     * Attempts to test if the connection is down or not.
     */
    public static void ensureConnected(final J2MEConnectionFactory factory) throws IOException {
        // Only a status of exactly 0 counts as offline. Any other code, negative included, passes.
        if (factory.connectivityChecker.getStatus() == 0) {
            throw new IOException("Not connected");
        }
    }
}
