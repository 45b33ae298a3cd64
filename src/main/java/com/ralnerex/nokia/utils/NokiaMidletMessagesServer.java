/*
 * Runs the receiving side of the MidletMessagesServer local messaging. start opens a server
 * connection under a fixed name, registers it with the service registry where the connection
 * supports that, and starts a ConnectionAcceptor thread. That thread writes each accepted
 * connection into clientConnection and calls handleClientMessage. handleClientMessage decodes the
 * client's version and message, passes a non-empty message to the listener's onError and replies
 * OK or a version error. stop closes both connections and clears the fields.
 */
package com.ralnerex.nokia.utils;

import app.common.EpnsListener;

import app.util.Logger;

import com.ralnerex.j2me.util.messages.MidletMessagesServer;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalProtocolServerConnection;
import com.nokia.mid.s40.io.ServiceArchitectureServerConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * The Class NokiaMidletMessagesServer.
 */
public class NokiaMidletMessagesServer implements MidletMessagesServer {

    private String serverName;
    private String protocolVersion;
    private String encoding;
    private String serviceDescription;
    /**
     * Package-private so that ConnectionAcceptor can accept on the server connection and publish
     * each client connection here; handleClientMessage reads and replies through clientConnection.
     */
    LocalProtocolServerConnection serverConnection;
    LocalMessageProtocolConnection clientConnection;
    /**
     * Set by register; while it is null, received messages are only logged.
     */
    private EpnsListener listener;

    /**
     * Instantiates a new nokia midlet messages server.
     */
    public NokiaMidletMessagesServer() {
        serverName = "com.ralnerex.j2me.xms.MidletMessagesServer";
        protocolVersion = "1.0";
        encoding = "ascii";
        serviceDescription = "Service for MidletMessagesServer";
        serverConnection = null;
        clientConnection = null;
    }

    /* (non-Javadoc)
     * @see com.ralnerex.j2me.util.messages.MidletMessagesServer#register(app.common.EpnsListener)
     */
    public void register(EpnsListener listener) {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see com.ralnerex.j2me.util.messages.MidletMessagesServer#start()
     */
    public void start() {

 
        try {
            // The empty host before the colon opens the server side, listening under serverName.
            serverConnection = (LocalProtocolServerConnection) Connector.open("localmsg://:"
                    + serverName);
            if (serverConnection != null) {
                if (serverConnection instanceof ServiceArchitectureServerConnection) {
                    ServiceArchitectureServerConnection saConnection = (ServiceArchitectureServerConnection) serverConnection;

                    try {
                        saConnection.registerWithServiceRegistry(serverName, protocolVersion, encoding,
                                serviceDescription.getBytes());
                        Logger.logDebug("MidletMessagesServer", "Service Registered");
                    } catch (IOException ioe) {
                        Logger.logException("MidletMessagesServer", "IOException: ", ioe);
                    }
                } else {
                    Logger.logDebug("MidletMessagesServer", "Service Registration not Supported");
                }
                // The acceptor is started whether registration succeeded, failed or was not
                // supported.
                ConnectionAcceptor connectAcceptor = new ConnectionAcceptor(this);
                connectAcceptor.start();
                Logger.logDebug("MidletMessagesServer", "Server Started");
            }
        } catch (IOException ioe) {
            Logger.logException("MidletMessagesServer", "StartServer Exception ", ioe);
           
        }
    }

    /* (non-Javadoc)
     * @see com.ralnerex.j2me.util.messages.MidletMessagesServer#stop()
     */
    public void stop() {
        // Both connections are closed independently, so a close failure on one does not skip the
        // other, and both fields are cleared afterwards.
        if (serverConnection != null) {
            try {
                serverConnection.close();
            } catch (IOException ioe) {
                Logger.logException("MidletMessagesServer", "ERROR stopping SERVER", ioe);
            }
        }
        if (clientConnection != null) {
            try {
                clientConnection.close();
            } catch (IOException ioe) {
                Logger.logException("MidletMessagesServer", "ERROR stopping SERVER", ioe);
            }
        }
        serverConnection = null;
        clientConnection = null;
    }

    /**
     * Handle client message.
     *
     * @param server the server
     */
    static void handleClientMessage(NokiaMidletMessagesServer server) {
        byte replybuffer[];
        // Both start empty, so a failed or unexpected decode leaves message empty and version
        // unmatched.
        String version = new String();
        String message = new String();
        replybuffer = new byte[4096];

        try {
            // Reads one Common event holding two messages in order: first ProtocolVersion with its
            // version, then Common with the client's text, as NokiaMidletMessagesClient sends
            // them. Each inner element is closed before the next is opened.
            int messageLength = server.clientConnection.receive(replybuffer);
            DataDecoder decoder = new DataDecoder("Conv-BEB", replybuffer, 0, messageLength);
            decoder.getStart(14);
            String name = decoder.getString(13);
            if (name.equals("Common") && decoder.getName().equals("message")) {
                decoder.getStart(14);
                name = decoder.getString(13);
                if (name.equals("ProtocolVersion")) {
                    version = decoder.getString(10);
                }
                decoder.getEnd(14);
                decoder.getStart(14);
                name = decoder.getString(13);
                if (name.equals("Common")) {
                    message = decoder.getString(10);
                }
                decoder.getEnd(14);
            }
            decoder.getEnd(14);
        } catch (Exception ioe) {
            // After a decoding error the reply is still sent, as an error, since the empty version
            // cannot match.
            Logger.logError("MidletMessagesServer", "Error receiving Message form MidletMessagesClient");

        }

        Logger.logDebug("MidletMessagesServer", "MESSAGE:" + message +" VERSION:"+version);

        // An empty message, as after a decode failure, skips the listener.
        if (message.length() > 0 && server.listener != null) {
            server.listener.onError(message);
        }
        // Only an exact match with "1.0" counts: a client sending "1.0" gets status OK, and one
        // sending "1.1" or nothing gets ProtocolVersionNotNegotiated.
        boolean ok = version.equals(server.protocolVersion);
        try {
            byte[] qbuffer = null;
            DataEncoder encoder = new DataEncoder("Conv-BEB");
            encoder.putStart(14, "event");
            encoder.put(13, "name", "Common");
            if (!ok) {
                encoder.putStart(14, "message");
                encoder.put(13, "name", "Error");
                encoder.put(10, "status", "ProtocolVersionNotNegotiated");
                encoder.putEnd(14, "message");
            } else {
                encoder.putStart(14, "message");
                encoder.put(13, "name", "Common");
                encoder.put(10, "status", "OK");
                encoder.putEnd(14, "message");
            }
            encoder.putEnd(14, "event");
            qbuffer = encoder.getData();
            if (qbuffer != null) {
                // The reply goes back on the same client connection, and the acceptor accepts the
                // next client only after this method returns.
                server.clientConnection.send(qbuffer, 0, qbuffer.length);
            }
        } catch (Exception ioe) {
            // Send or encode failures are only logged; the client connection is not closed here.
            Logger.logDebug("MidletMessagesServer", ioe.toString());
        }

    }

}
