/*
 * Runnable that, when run, passes its one chat message to the given ChatControl's store through
 * storeMessage.
 */
package app.chat;

import chat.ChatMessage;

final class MessageUpdateTask implements Runnable
{    
    MessageUpdateTask(ChatControl client, ChatMessage message)
    {
        this.client = client;
        this.message = message;
    }
    
    public final void run()
    {
        client.store.storeMessage(message);
    }
    
    private final ChatControl client;
    private final ChatMessage message;
}
