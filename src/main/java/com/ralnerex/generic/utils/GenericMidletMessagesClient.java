/*
 * Accepts midlet messages and drops each one, since onMessage has an empty body.
 */
package com.ralnerex.generic.utils;

import com.ralnerex.j2me.util.messages.MidletMessagesClient;

/**
 * Generic implementation of the MidletMessagesClient.
 */
public class GenericMidletMessagesClient implements MidletMessagesClient {
    public final void onMessage(String msg) {
    }
}
