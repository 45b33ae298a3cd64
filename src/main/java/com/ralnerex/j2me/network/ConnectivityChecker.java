package com.ralnerex.j2me.network;

import javax.microedition.midlet.MIDlet;

/**
 * Reports the state of network connectivity.
 */
public interface ConnectivityChecker {
    /**
     * Receives the running MIDlet. J2MEConnectionFactory treats only a getStatus of 0 as offline,
     * so -1 counts as connected.
     */
    public abstract void init(MIDlet midlet);

    /**
     * @return connectivity status; 0 means not connected.
     */
    public abstract int getStatus();

    public abstract long getBatteryLevel();

    public abstract int getNetworkType();
}
