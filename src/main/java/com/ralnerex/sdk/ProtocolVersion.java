package com.ralnerex.sdk;

import app.common.EpnsListener;

public final class ProtocolVersion implements EpnsListener {

    private static int instanceCount = 0;

    public static final ProtocolVersion INSTANCE = new ProtocolVersion();

    static {
        (new ProtocolVersion[1])[0] = INSTANCE;
    }

    private ProtocolVersion() {
        instanceCount++;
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
