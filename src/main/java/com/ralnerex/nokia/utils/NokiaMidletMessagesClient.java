/*
 * Sends one notification to the local message server registered under the MidletMessagesServer
 * name and logs its reply. onMessage opens a connection, sends a protocol version and the client
 * name in a single Common event, waits for one reply, extracts its status and closes the
 * connection. The connection is held in a field only for the duration of the call.
 */
package com.ralnerex.nokia.utils;

import app.util.Logger;

import com.ralnerex.j2me.util.messages.MidletMessagesClient;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public class NokiaMidletMessagesClient implements MidletMessagesClient {

    private String serverName;
    private String protocolVersion;
    private LocalMessageProtocolConnection cnn;

    public NokiaMidletMessagesClient() {
        // Must match the name and version that NokiaMidletMessagesServer uses, since the server
        // answers with an error status when the versions differ.
        serverName = "com.ralnerex.j2me.xms.MidletMessagesServer";
        protocolVersion = "1.0";
        cnn = null;
    }

    public void onMessage(String clientName) {
        try {
            // A failure to open ends in the outer catch and is only logged.
            cnn = (LocalMessageProtocolConnection) Connector.open("localmsg://" + serverName);
            if (cnn != null) {
                String msg = new String();
                {
                    try {

                        DataEncoder encoder = new DataEncoder("Conv-BEB");

                        encoder.putStart(14, "event");

                        encoder.put(13, "name", "Common");

                        encoder.putStart(14, "message");
                        encoder.put(13, "name", "ProtocolVersion");
                        encoder.put(10, "version", protocolVersion);
                        encoder.putEnd(14, "message");

                        // The server reads the version message first and this one second, and it
                        // passes this message's client field to its listener's onError.
                        encoder.putStart(14, "message");
                        encoder.put(13, "name", "Common");
                        encoder.put(10, "client", clientName);

                        encoder.putEnd(14, "message");
                        encoder.putEnd(14, "event");
                        byte qbuffer[];
                        qbuffer = encoder.getData();

                        if (qbuffer != null) {
                            cnn.send(qbuffer, 0, qbuffer.length);
                        }
                        Logger.logDebug("MidletMessagesClient", "Msg Sent to Server");
                    } catch (Exception ioe) {
                        Logger.logException("MidletMessagesClient", "Exception while sending message ", ioe);
                    }
                }
                byte buffer[];
           
                buffer = new byte[4096];
                try {

                    // Waits for the server's reply; a decoding failure leaves msg empty, but the
                    // connection is still closed below.
                    int messageLength = cnn.receive(buffer);
                    DataDecoder decoder = new DataDecoder("Conv-BEB", buffer, 0,
                            messageLength);
                    decoder.getStart(14);
                    String name = decoder.getString(13);
                    if (name.equals("Common") && decoder.getName().equals("message")) {
                        decoder.getStart(14);
                        name = decoder.getString(13);
                        // The server's status sits in a message named Common on success or Error
                        // on a version mismatch, and either is accepted.
                        if (name.equals("Common") | name.equals("Error")) {
                            msg = decoder.getString(10);
                        }
                        decoder.getEnd(14);
                    }
                    decoder.getEnd(14);
                } catch (Exception ioe) {
                    Logger.logException("MidletMessagesClient", "Decoding message error ", ioe);
                }
                Logger.logDebug("MidletMessagesClient", "Msg Received back is STATUS:" + msg+" and MidletMessagesClient Disconnected");

                if (cnn != null) {
                    try {
                        cnn.close();
                    } catch (IOException ioe) {

                    }
                }
                // Cleared so that a later call opens a fresh connection.
                cnn = null;
            } else {
                Logger.logError("MidletMessagesClient", "Could not opened to: " + serverName);
            }
        } catch (Exception e) {
            Logger.logException("MidletMessagesClient", "Exception", e);
        }
    }

}
