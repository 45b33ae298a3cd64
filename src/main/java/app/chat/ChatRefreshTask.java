/*
 * A Runnable that, when run, closes the store of the ChatControl it was given.
 */
package app.chat;

public final class ChatRefreshTask implements Runnable
{    
    public ChatRefreshTask(ChatControl client)
    {
        this.client = client;
    }
    
    public final void run()
    {
        client.store.close();
    }
    
    private final ChatControl client;
}
