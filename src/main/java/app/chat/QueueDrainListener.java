/*
 * Runs the queued jobs it is handed, oldest first, then tells the control's listeners that a batch
 * finished.
 */
package app.chat;

import app.common.EpnsListener;

import app.util.CircularBuffer;

import event.ChatEvent;
import event.ChatMessageAction;

final class QueueDrainListener implements EpnsListener
{
    QueueDrainListener(ChatControl client)
    {
        this.client = client;
    }

    public final void onNotification(CircularBuffer events)
    {
        while (!events.isEmpty()) 
        {
            ((Runnable) events.removeFirst()).run();
        }
        // Fired once per drain, with no message attached, even when the buffer started empty.
        client.fireEvent(new ChatEvent(
            ChatMessageAction.chatMessageBatchUpdated, null));
    }

    private final ChatControl client;
}
