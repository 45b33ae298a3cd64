/*
 * Singleton listener reporting a fixed protocol version, 37, as an int and, through getName2 and
 * toString, as its decimal text.
 */
package com.ralnerex.sdk;

import app.common.EpnsListener;

public final class ProtocolVersion implements EpnsListener {

    public static final ProtocolVersion INSTANCE = new ProtocolVersion();

    private ProtocolVersion() {
    }

    public static int getVersion() {
        return 37;
    }

    public final String getName2() {
        return String.valueOf(getVersion());
    }

    public final String toString() {
        return String.valueOf(getVersion());
    }


}
