/*
 * Defines the five connection states as fixed singleton instances, compared by identity (==) or by
 * equals, which here is Object's identity check. Each instance carries only its label, returned by
 * both getName2 and toString.
 */
package app.account;

import app.common.EpnsListener;

public final class ConnectionState implements EpnsListener {
    /**
     * Declared before the constants, so it is zero when they are built and reads 5 once class
     * initialization completes.
     */
    private static int instanceCount = 0;
    public static final ConnectionState AUTHENTICATING = new ConnectionState("AUTHENTICATING");
    public static final ConnectionState CONNECTED = new ConnectionState("CONNECTED");
    public static final ConnectionState CONNECTING = new ConnectionState("CONNECTING");
    public static final ConnectionState DISCONNECTED = new ConnectionState("DISCONNECTED");
    public static final ConnectionState DISCONNECTING = new ConnectionState("DISCONNECTING");
    private final String label;

    static {
        ConnectionState[] connectionStateArr = new ConnectionState[]{DISCONNECTED, DISCONNECTING, CONNECTING, AUTHENTICATING, CONNECTED};
    }

    private ConnectionState(String n) {
        instanceCount++;
        this.label = n;
    }

    public final String getName2() {
        return this.label;
    }

    public final String toString() {
        return this.label;
    }
}
