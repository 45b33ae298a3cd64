/*
 * XmsControl passes this factory to PingClient. Each createChatControl call returns a new
 * KeyedValue as the chat control.
 */
package com.ralnerex.j2me.xms;

import app.chat.ChatControl;
import com.ralnerex.sdk.TransportFactory;

/**
 * Connection setup
 *
 * @see TransportFactory
 */
final class XmsSdkFactory extends TransportFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ChatControl createChatControl()
    {
	return new KeyedValue();
    }
}
