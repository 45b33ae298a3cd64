package app.chat;

import chat.ChatMessage;

import event.ChatEvent;
import event.ChatMessageAction;

final class ContactSaveTask implements Runnable
{
    ContactSaveTask(ChatControl client, ChatMessage contact)
    {
        this.client = client;
        this.contact = contact;
    }

    public final void run()
    {
        if (client.store.storeMessage(contact))
        {
            client.fireEvent(new ChatEvent(
                ChatMessageAction.chatMessageAdded, contact));
        }
        else
        {
            client.fireEvent(new ChatEvent(
                ChatMessageAction.chatMessageUpdated, contact));
        }
    }

    private final ChatControl client;

    private final ChatMessage contact;
}
