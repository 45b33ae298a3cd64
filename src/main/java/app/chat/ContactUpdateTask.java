package app.chat;

import chat.ChatMessage;

final class ContactUpdateTask implements Runnable
{    
    ContactUpdateTask(ChatControl client, ChatMessage contact)
    {
        this.client = client;
        this.contact = contact;
    }
    
    public final void run()
    {
        client.store.storeMessage(contact);
    }
    
    private final ChatControl client;
    private final ChatMessage contact;
}
