package com.ralnerex.j2me.util.messages;

/**
 * Aggregate messages client part between origins for XmsBackgroundMIDlet and XmsMIDlet classes
 * to deal with messages that exchanged between them
 *
 */
public interface MidletMessagesClient {

    /**
     * Callback triggered when a new message is received
     *
     * @param message the incoming message's body
     */
    void onMessage(String message);
}
