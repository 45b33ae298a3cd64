/*
 * Saves a chat message through the control's store and reports the outcome to listeners:
 * chatMessageAdded when storeMessage returns true, chatMessageUpdated otherwise. Either way, the
 * same message object goes into the event.
 */
package app.chat;

import chat.ChatMessage;

import event.ChatEvent;
import event.ChatMessageAction;

final class MessageSaveTask implements Runnable
{
    MessageSaveTask(ChatControl client, ChatMessage message)
    {
        this.client = client;
        this.message = message;
    }

    public final void run()
    {
        if (client.store.storeMessage(message))
        {
            client.fireEvent(new ChatEvent(
                ChatMessageAction.chatMessageAdded, message));
        }
        else
        {
            client.fireEvent(new ChatEvent(
                ChatMessageAction.chatMessageUpdated, message));
        }
    }

    private final ChatControl client;

    private final ChatMessage message;
}
