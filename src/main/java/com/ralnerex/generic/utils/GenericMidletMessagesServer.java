/*
 * Satisfies MidletMessagesServer with empty methods: starting, stopping and registering a listener
 * have no effect, and the listener is not kept.
 */
package com.ralnerex.generic.utils;

import app.common.EpnsListener;

import com.ralnerex.j2me.util.messages.MidletMessagesServer;

/**
 * Generic implementation of the MidletMessagesServer.
 */
public class GenericMidletMessagesServer implements MidletMessagesServer {
    public final void start() {
    }

    public final void register(EpnsListener listener) {
    }

    public final void stop() {
    }
}
