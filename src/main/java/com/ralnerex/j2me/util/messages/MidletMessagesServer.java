package com.ralnerex.j2me.util.messages;

import app.common.EpnsListener;

/**
 * Aggregate messages server part between origins for XmsBackgroundMIDlet and XmsMIDlet classes
 * to deal with messages that exchanged between them
 *
 */
public interface MidletMessagesServer {

    /**
     * Starts messages listening server side
     */
    public void start();

    /**
     * Registers the listener that receives the messages.
     */
    public void register(EpnsListener rwListener);

    /**
     * Stops messages listening server side
     */
    public void stop();
}
