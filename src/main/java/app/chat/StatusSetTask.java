/*
 * A Runnable that passes a status text and code to the store's connect call, ignoring its result
 * and firing no event.
 */
package app.chat;

final class StatusSetTask implements Runnable
{    
    StatusSetTask(ChatControl client, String statusText, int statusCode)
    {
        this.client = client;
        this.statusText = statusText;
        this.statusCode = statusCode;
    }
    
    public final void run()
    {
        client.store.connect(statusText, statusCode);
    }
    
    private final ChatControl client;
    private final String statusText;
    private final int statusCode;
}
