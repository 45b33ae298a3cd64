/*
 * Holds the messages of the chat with userId and keeps their read status in step with the server.
 * loadMessages hands a MessageListLoader to the model's executor. Chat events other than
 * pending-added and thumbnail-downloaded trigger a reload, while a downloaded thumbnail sends a
 * read action for that one message. The static helpers build id lists and apply a status through
 * the chat control, firing a batch-updated event.
 */
package app.list;

import com.ralnerex.j2me.xms.ThumbnailCache;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.Sdk;

import ping.XmsCommand;
import app.common.EpnsListener;
import app.util.TaskExecutor;
import app.thumbnail.ThumbnailState;
import chat.ChatMessage;
import chat.MediaChatMessage;
import app.chat.ChatControl;
import event.ChatEvent;
import event.ChatMessageAction;

import java.util.Hashtable;
import java.util.Vector;

/** Builds the list of chat messages with {@link #userId}. */
public final class MessageListModel extends ObservableListModel {
    private final TaskExecutor worker = new TaskExecutor();
    public final Vector messages = new Vector();
    /**
     * Called by MessageListLoader after each load; may be null.
     */
    public EpnsListener listener;
    /**
     * Set this before loading, because the loader opens storage and sends read actions for this
     * id.
     */
    public String userId;
    ThumbnailCache messageStore = XmsControl.requireInstance().thumbnailCache;


    public MessageListModel() {}

    public final void loadMessages(boolean ignoreLoaded) {
        this.worker.submit(new MessageListLoader(this, ignoreLoaded));
    }


    public final synchronized Object getValue(int index) {
        // An empty list yields null for any index instead of throwing.
        if (this.messages.size() == 0) {
            return null;
        } else {
            return this.messages.elementAt(index);
        }
    }

    public final synchronized int getSize() {
        return this.messages.size();
    }

    public final void onChunk(ChatEvent event) {
        if (event.getSource() != ChatMessageAction.chatMessageAddedPending
                && event.getSource() != ThumbnailState.THUMBNAIL_DOWNLOADED) {
            // Reloads with includeAll false, so media messages without a cached or loaded
            // thumbnail stay unmarked.
            this.loadMessages(false);
        }

        if (event.getSource() == ThumbnailState.THUMBNAIL_DOWNLOADED) {
            MediaChatMessage message = (MediaChatMessage) event.getData();
            if (message != null) {
                // Status 1 is set before the action is sent; MarkReadCallback sets 4 when the
                // answer is ok.
                setMessageStatus(message, 1);

                Client client = XmsControl.requireInstance()
                .client;

                Hashtable params = new Hashtable();
                params.put("e_user", this.userId);
                params.put("e_msgids", message.getMessageId());

                Sdk.getInstance();
                Action action = Sdk.createAction(XmsCommand.READ_MESSAGES, params);
                action.onRequest(new MarkReadCallback(this, message));
                client.sendAction(action);
            }
        }
    }


    static String joinIds(Vector messages) {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < messages.size(); i++) {
            ids.append(((ChatMessage)messages.elementAt(i))
                    .getMessageId()).append(',');
        }

        // Drops the trailing comma; an empty vector gives an empty string.
        if (ids.length() > 0) {
            ids.setLength(ids.length() - 1);
        }

        return ids.toString();
    }

    static void setMessageStatus(ChatMessage message, int status) {
        ChatControl connector = XmsControl.requireInstance().client.getChatControl();
        connector.setStatus(message.getMessageId(), status);
        connector.fireEvent(new ChatEvent(ChatMessageAction.chatMessageBatchUpdated));
    }
}
