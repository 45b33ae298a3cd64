/*
 * Reports fixed values: status -1, battery level 0 and network type 5. Because ensureConnected
 * rejects only status 0, a status of -1 lets connections proceed.
 */
package com.ralnerex.generic.utils;

import com.ralnerex.j2me.network.ConnectivityChecker;

import javax.microedition.midlet.MIDlet;

/**
 * Connectivity checker
 */
public class GenericConnectivityChecker implements ConnectivityChecker {

    public final void init(MIDlet midlet) {
        // NOP
    }

    public final int getStatus() {
        return -1;
    }

    public final long getBatteryLevel() {
        return 0;
    }

    public final int getNetworkType() {
        return 5;
    }
}
