/*
 * Opens a plain or SSL socket to a host and port taken from a URL, exposes its input and output
 * streams, and closes them through stop(). Before dialing, the constructor checks connectivity
 * through the factory. On any failure while opening, it closes whatever was already opened before
 * rethrowing.
 */
package com.ralnerex.j2me.network;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.util.Logger;

import com.ralnerex.sdk.ConfigInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Stream connection using J2ME sockets.
 */
final class J2MEStreamConnection implements EpnsListener {

    private final J2MEConnectionFactory factory;

    private Connection connection;
    private InputStream instream;
    private OutputStream outstream;

    J2MEStreamConnection(final J2MEConnectionFactory factory, final String url, final boolean useSSL) throws IOException {
        this.factory = factory;

        // A null or blank URL is rejected before any parsing or network work.
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("The URL must be provided!");
        }

        String ralnerexHost;
        int port;
        String[] data = EpnsCommunicator.splitString(url, ":");
        ralnerexHost = data[0];

        // Without a port part, the port comes from the SSL or plain config key. A non-numeric port
        // makes parseInt throw NumberFormatException.
        if (data.length > 1) {
            port = Integer.parseInt(data[1]);
        } else if (useSSL) {
            port = Integer.parseInt(ConfigInfo.getValue("ralnerex.server.ssl.port"));
        } else {
            port = Integer.parseInt(ConfigInfo.getValue("ralnerex.server.port"));
        }

        // checks if there is connectivity, returns an immediate exception if there is none
        J2MEConnectionFactory.ensureConnected(factory);

        try {
            StringBuffer cbuf = new StringBuffer(useSSL ? "ssl://" : "socket://");
            cbuf.append(ralnerexHost).append(':').append(port);

            // connect
            connection = Connector.open(cbuf.toString());
            instream = ((StreamConnection) connection).openInputStream();
            outstream = ((StreamConnection) connection).openOutputStream();
            Logger.logDebug("J2MEConnectionFactory", "" + (useSSL ? "SECURE " : "") + "Connection established with: " + ralnerexHost + ":" + port);
        } catch (IOException e) {
            Logger.logException("J2MEConnectionFactory", "Exception creating connection on " + ralnerexHost + ":" + port, e);
            safeClose();
            throw e;
        } catch (SecurityException f) {
            Logger.logException("J2MEConnectionFactory", "Exception creating connection on " + ralnerexHost + ":" + port, f);
            safeClose();
            throw new IOException("Can't open socket connection met security issue");
        }
    }

    /**
     * Swallows the IOException from stop, so the exception that caused the cleanup is the one the
     * caller sees.
     */
    private void safeClose() {
        Logger.logDebug("J2MEConnectionFactory", "Safe close");
        try {
            stop();
        } catch (IOException ignored) {
        }
    }

    public final InputStream getInput() {
        return instream;
    }

    public final OutputStream getOutput() {
        return outstream;
    }

    /**
     * Each stream close failure is ignored so that the socket still gets closed. The field is
     * cleared before the close, so a later stop skips the socket, and only the socket close can
     * throw.
     */
    public final void stop() throws IOException {
        Logger.logDebug("J2MEConnectionFactory", "Close stream connection");
        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
            }
        }
        if (outstream != null) {
            try {
                outstream.close();
            } catch (IOException e) {
            }
        }

        if (connection != null) {
            Connection temp = connection;
            connection = null;
            temp.close();
        }
    }

    public final boolean isStopped() {
        return connection != null;
    }
}
