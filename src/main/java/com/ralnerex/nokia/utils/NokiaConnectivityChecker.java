/*
 * Reports connectivity, network type and battery level by exchanging Conv-BEB encoded messages
 * with the phone-status local message service. Each query opens a connection, sends a protocol
 * version request, then sends Query events, decodes each reply into the instance fields and closes
 * the connection. getStatus refreshes the network fields, while getNetworkType only reads what the
 * last refresh stored. getStatus and getNetworkType are synchronized on the instance;
 * getBatteryLevel is not.
 */
package com.ralnerex.nokia.utils;

import app.util.Logger;

import com.ralnerex.j2me.network.ConnectivityChecker;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;

/**
 * Class that checks connectivity on Nokia devices
 * 
 */
public final class NokiaConnectivityChecker implements ConnectivityChecker {

    private static String logTag = "NokiaConnectivityChecker";
    /**
     * The network fields are written by parseNetworkResponse and parseNetworkTypeResponse and keep
     * their last values between refreshes; until the first successful refresh the strings are null
     * and the numbers zero.
     */
    private boolean wifiEnabled;
    private String simStatus;
    private String networkStatus;
    private String networkType;
    private long batteryLevel;
    private String signalStrength;
    private long signalLevel;
    /**
     * Set by init; while it is null, getStatus reports unknown without querying the phone.
     */
    private MIDlet midlet;

    public void init(MIDlet midlet) {
        this.midlet = midlet;
    }

    public synchronized int getStatus() {
        boolean permissionGranted = false;
        if (midlet != null) {
            // We prepare the local message perimission
            int permissionLevel = midlet.checkPermission("com.nokia.mid.s40.io.Connector.localmsg");
            // checkPermission gives 1 when allowed, 0 when denied and -1 when unknown, so anything
            // but an outright denial lets the query go ahead.
            permissionGranted = permissionLevel != 0;
        }
        if (!permissionGranted) {
            Logger.logDebug(logTag, "CONNECTIVITY_STATUS_UNKNOWN");
            return -1;
        }
        if (refreshStatus()) {
            // Connected if either link looks usable: Wi-Fi is on, or its strength is not
            // "NotConnected", or its level is above 0; or else the SIM is "SimReady", the network
            // status is not "None" and a network type is known. With Wi-Fi off, strength
            // "NotConnected" and level 0, the result depends only on the SIM and network checks.
            boolean connected = !(!wifiEnabled && signalStrength.equals("NotConnected") && signalLevel <= 0)
                    || !(!simStatus.equals("SimReady") || networkStatus.equals("None") || networkType == null);
            if (connected) {
                Logger.logDebug(logTag, "CONNECTIVITY_STATUS_CONNECTED");
            } else {
                Logger.logDebug(logTag, "CONNECTIVITY_STATUS_NOT_CONNECTED");
            }
            // Returns 1 for connected and 0 for not connected; -1 (unknown) comes from a missing
            // permission or a failed refresh.
            return connected ? 1 : 0;
        } else {
            Logger.logDebug(logTag, "CONNECTIVITY_STATUS_UNKNOWN");
            return -1;
        }
    }

    /**
     * Get the battery level
     * 
     * @return long
     */
    public long getBatteryLevel() {
        // Performs the same version handshake as refreshStatus on its own connection, but the
        // handshake's result is not checked, so the battery query is sent either way.
        LocalMessageProtocolConnection connection = null;
        try {
            connection = (LocalMessageProtocolConnection) Connector.open("localmsg://nokia.phone-status");
            byte[] message = buildVersionRequest();
            connection.send(message, 0, message.length);
            byte[] received = new byte[1024];
            int messageLength = connection.receive(received);
            parseVersionResponse(received, messageLength);
            message = buildBatteryRequest();
            connection.send(message, 0, message.length);
            byte[] batteryRequestBuffer = new byte[1024];
            messageLength = connection.receive(batteryRequestBuffer);
            parseBatteryResponse(batteryRequestBuffer, messageLength);

        } catch (Exception e) {
            // Any failure, including a null request buffer, is logged, and the previously stored
            // level is returned, which is 0 if no battery reply was ever parsed.
            Logger.logException(logTag, "Error while sending battery request", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        return batteryLevel;
    }

    /**
     * Maps the cached fields to a code without querying the phone: Wi-Fi on gives 4 whatever the
     * cellular type, "2G" gives 2, "3G" gives 3, and any other or null type gives 5.
     */
    public synchronized int getNetworkType() {
        if (wifiEnabled) {
            return 4;
        }
        if (networkType != null) {
            if (networkType.equals("2G")) {
                return 2;
            } else if (networkType.equals("3G")) {
                return 3;
            }
        }
        return 5;
    }

    /**
     * Runs three exchanges over one connection in a fixed order: version handshake, then the SIM,
     * network and Wi-Fi query, then the network type query. It returns false if the handshake or
     * network reply fails to parse, or if anything throws. The network type result is ignored, but
     * that parser clears networkType first, so a bad reply leaves it null.
     */
    private boolean refreshStatus() {
        LocalMessageProtocolConnection connection = null;
        try {
            connection = (LocalMessageProtocolConnection) Connector.open("localmsg://nokia.phone-status");
            byte[] message = buildVersionRequest();
            connection.send(message, 0, message.length);
            byte[] received = new byte[1024];
            if (!parseVersionResponse(received, connection.receive(received))) {
                return false;
            }
            message = buildNetworkRequest();
            connection.send(message, 0, message.length);
            received = new byte[1024];
            if (!parseNetworkResponse(received, connection.receive(received))) {
                return false;
            }

            message = buildNetworkTypeRequest();
            connection.send(message, 0, message.length);
            received = new byte[1024];
            parseNetworkTypeResponse(received, connection.receive(received));
        } catch (Exception e) {
            Logger.logException(logTag, "Error while refresh called", e);
            return false;
        } finally {

            // Closes the connection on every exit, including the early false returns.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {

                }
            }
        }
        return true;
    }

    /**
     * Encodes a Common event holding a ProtocolVersion message whose version field lists the
     * accepted versions as a pattern. Returns null if encoding fails; the caller's send then
     * throws, and the caller's catch turns that into a failure.
     */
    private static byte[] buildVersionRequest() {
        byte[] qbuffer = null;
        try {
            DataEncoder encoder = new DataEncoder("Conv-BEB");
            encoder.putStart(14, "event");
            encoder.put(13, "name", "Common");
            encoder.putStart(14, "message");
            encoder.put(13, "name", "ProtocolVersion");
            encoder.put(10, "version", "1.[0-9],2.[0-9],3.[0-9],4.[0-9],5.[0-9]");
            encoder.putEnd(14, "message");
            encoder.putEnd(14, "event");
            qbuffer = encoder.getData();
        } catch (IOException e) {
            Logger.logException(logTag, "Error while sending version request", e);
        }
        return qbuffer;
    }

    /**
     * Accepts a reply only if it is a Common event whose next element is named message, that
     * message is named ProtocolVersion, and its version string is non-empty. The version's value
     * is not compared, and any decoding exception gives false.
     */
    private static boolean parseVersionResponse(byte[] received, int messageLength) {
        try {
            DataDecoder decoder = new DataDecoder("Conv-BEB", received, 0, messageLength);
            decoder.getStart(14);
            if (!decoder.getString(13).equals("Common") || !decoder.getName().equals("message")) {
                return false;
            }
            decoder.getStart(14);
            if (!decoder.getString(13).equals("ProtocolVersion")) {
                return false;
            }
            String version = decoder.getString(10);
            if (version == null || version.length() <= 0) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            Logger.logException(logTag, "Error while processing version response", e);
            return false;
        }
    }

    /**
     * Encodes a Query event whose subscriptions list asks for the current state only of the SIM,
     * the network, the Wi-Fi status and the Wi-Fi signal strength.
     */
    private static byte[] buildNetworkRequest() {
        byte[] qbuffer = null;
        try {
            DataEncoder encoder = new DataEncoder("Conv-BEB");
            encoder.putStart(14, "event");
            encoder.put(13, "name", "Query");
            encoder.putStart(15, "subscriptions");
            encoder.put(10, "sim_status", "CurrentStateOnly");
            encoder.put(10, "network_status", "CurrentStateOnly");
            encoder.put(10, "wifi_status", "CurrentStateOnly");
            encoder.put(10, "wifi_signal_strength", "CurrentStateOnly");
            encoder.putEnd(15, "subscriptions");
            encoder.putEnd(14, "event");
            qbuffer = encoder.getData();
        } catch (Exception e) {
            Logger.logException(logTag, "Error while sending network request", e);
        }
        return qbuffer;
    }

    /**
     * Fills the network fields from a Query reply with status OK. Each item's tag is read with
     * getName before its element is opened, and the element is closed after its value is read, so
     * the next item lines up. An unknown tag does not stop the loop but makes the result false. A
     * subscribed item missing from the reply leaves its field unchanged.
     */
    private boolean parseNetworkResponse(byte[] recievedMessage, int messageLength) {
        try {
            DataDecoder decoder = new DataDecoder("Conv-BEB", recievedMessage, 0, messageLength);
            decoder.getStart(14);
            String messageName = decoder.getString(13);
            if (messageName.equals("Query")) {
                if (decoder.getString(10).equals("OK")) {
                    boolean allKnown = true;
                    decoder.getStart(15);
                    while (decoder.listHasMoreItems()) {
                        String tag = decoder.getName();
                        decoder.getStart(14);
                        if (tag.equals("sim_status")) {
                            simStatus = decoder.getString(10);
                        } else if (tag.equals("network_status")) {
                            networkStatus = decoder.getString(10);
                        } else if (tag.equals("wifi_status")) {
                            wifiEnabled = decoder.getBoolean();
                        } else if (tag.equals("wifi_signal_strength")) {
                            signalStrength = decoder.getString(10);
                            // The Wi-Fi signal item carries a strength string followed by a
                            // numeric level.
                            signalLevel = decoder.getInteger(2);
                        } else {
                            allKnown = false;
                        }
                        decoder.getEnd(14);
                    }
                    return allKnown;
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Reached when the reply is not a Query or its status is not OK.
        return false;
    }

    private static byte[] buildNetworkTypeRequest() {
        byte[] qbuffer = null;
        try {
            DataEncoder encoder = new DataEncoder("Conv-BEB");
            encoder.putStart(14, "event");
            encoder.put(13, "name", "Query");
            encoder.putStart(15, "subscriptions");
            encoder.put(10, "network_type", "CurrentStateOnly");
            encoder.putEnd(15, "subscriptions");
            encoder.putEnd(14, "event");
            qbuffer = encoder.getData();
        } catch (Exception e) {
            Logger.logException(logTag, "Error while sending network type request", e);
        }
        return qbuffer;
    }

    private boolean parseNetworkTypeResponse(byte[] receivedMessage, int messageLength) {
        // Cleared first, so a reply that is not an OK Query, that names another tag first or that
        // fails to decode leaves no stale type behind; getNetworkType then gives 5.
        networkType = null;
        try {
            DataDecoder decoder = new DataDecoder("Conv-BEB", receivedMessage, 0, messageLength);
            decoder.getStart(14);
            String messageName = decoder.getString(13);
            if (messageName.equals("Query")) {
                if (decoder.getString(10).equals("OK")) {
                    decoder.getStart(15);
                    // Only the first list item is read, and its tag must be network_type.
                    String tag = decoder.getName();
                    decoder.getStart(14);
                    if (tag.equals("network_type")) {
                        networkType = decoder.getString(10);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(logTag, "Error while processing network type response", e);
            // Only a decoding exception gives false; an unexpected but well-formed reply still
            // returns true.
            return false;
        }
        return true;
    }

    /**
     * Build the Battery Request
     * 
     * @return byte[]
     */
    private static byte[] buildBatteryRequest() {
        // Uses the same Query layout as the network type request, subscribing only to the battery
        // state, and returns null on failure.
        byte[] qbuffer = null;
        try {
            DataEncoder encoder = new DataEncoder("Conv-BEB");
            encoder.putStart(14, "event");
            encoder.put(13, "name", "Query");
            encoder.putStart(15, "subscriptions");
            encoder.put(10, "battery", "CurrentStateOnly");
            encoder.putEnd(15, "subscriptions");
            encoder.putEnd(14, "event");
            qbuffer = encoder.getData();
        } catch (Exception e) {
            Logger.logException(logTag, "Error while sending battery status request", e);
        }
        return qbuffer;
    }

    /**
     * Parse the battery response
     * 
     * @param receivedMessage
     * @param messageLength
     * @return boolean
     */
    private boolean parseBatteryResponse(byte[] receivedMessage, int messageLength) {
        // Reads the level from the first list item when it is tagged battery; in every other case
        // batteryLevel keeps its previous value. False means only that decoding threw, and the
        // caller ignores the result.
        try {
            DataDecoder decoder = new DataDecoder("Conv-BEB", receivedMessage, 0, messageLength);
            decoder.getStart(14);
            String messageName = decoder.getString(13);
            if (messageName.equals("Query")) {
                if (decoder.getString(10).equals("OK")) {
                    decoder.getStart(15);
                    String tag = decoder.getName();
                    decoder.getStart(14);
                    if (tag.equals("battery")) {
                        batteryLevel = decoder.getInteger(2);
                        Logger.logDebug(logTag, "Battery: " + batteryLevel);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(logTag, "Error while processing battery response", e);
            return false;
        }
        return true;
    }

}
