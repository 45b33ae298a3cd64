/*
 * A Runnable that passes a status text and code to the store's connect call and, only when connect
 * returns true, fires chatMessageUpdated with no message; on false, listeners hear nothing.
 */
package app.chat;

import event.ChatEvent;
import event.ChatMessageAction;

final class StatusUpdateTask implements Runnable
{    
    StatusUpdateTask(ChatControl client, String statusText, int statusCode)
    {
        this.client = client;
        this.statusText = statusText;
        this.statusCode = statusCode;
    }
    
    public final void run()
    {
        if (client.store.connect(statusText, statusCode))
        {
            client.fireEvent(new ChatEvent(
                ChatMessageAction.chatMessageUpdated, null));
        }
    }
    
    private final ChatControl client;
    private final String statusText;
    private final int statusCode;
}
