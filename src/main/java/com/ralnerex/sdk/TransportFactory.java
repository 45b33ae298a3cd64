package com.ralnerex.sdk;

import app.chat.ChatControl;
import ping.contact.PingChatControl;

public class TransportFactory {

    public ChatControl createConnector()
    {
        return new PingChatControl();
    }
}
