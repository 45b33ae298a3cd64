package com.ralnerex.sdk;

import java.util.Hashtable;

import app.common.EpnsListener;
import app.util.Logger;

/**
 * Routes push messages by integer type to one registered handler, or else to fallbackHandler. With
 * neither, the message is only logged.
 */
public final class MessageDispatcher implements EpnsListener {

    private final Hashtable handlers = new Hashtable();

    public EpnsListener fallbackHandler;

    public Client client;

    public final void onAccountChanged(final PushMessage event)
    {
        Logger.logDebug("ClientMessageHandler", "message: " + event);

        // Delegate the message to the appropriate handler if there is one
        EpnsListener handler =
                (EpnsListener) handlers.get(new Integer(event.type));
        if (handler != null)
        {
            // Only the type's handler runs; the fallback is not called as well.
            handler.onAccountChanged(event);
            return;
        }
        // Use fallback handler if the message type has no predefined handler
        if (fallbackHandler != null)
        {
            fallbackHandler.onAccountChanged(event);
        }
    }

    /**
     * Register a message handler for a particular message type.
     * @param messageType  message type
     * @param handler  message handler
     */
    public final void registerHandler(final int messageType, final EpnsListener handler)
    {
        // Registering the same type again replaces the earlier handler.
        handlers.put(new Integer(messageType), handler);
    }


}
