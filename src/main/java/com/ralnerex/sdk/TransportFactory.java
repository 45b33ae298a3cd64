/*
 * Supplies the ChatControl that Client's constructor creates; override createChatControl to
 * substitute another.
 */
package com.ralnerex.sdk;

import app.chat.ChatControl;
import ping.contact.PingChatControl;

public class TransportFactory {

    public ChatControl createChatControl()
    {
        return new PingChatControl();
    }
}
