/*
 * Handles the server's answer to a batched read-messages action. On success it sets each sent
 * message to status 4, then stores that status and fires one batch-updated event for the last
 * message only. The vector is emptied whether or not the call succeeded.
 */
package app.list;

import com.ralnerex.sdk.ServiceResponse;

import app.common.EpnsListener;
import chat.ChatMessage;

import java.util.Vector;

/** Callback of the read-messages action sent for several messages.
 *
 * @see MarkReadCallback
 */
final class MarkAllReadCallback implements EpnsListener {
    private final Vector messages;
    private final MessageListModel owner;

    MarkAllReadCallback(MessageListModel owner, Vector messages) {
        this.owner = owner;
        this.messages = messages;
    }


    public final void onSubscribe(ServiceResponse response) {
        ChatMessage lastMessage = null;
        if (response.isOk()) {
            for (int i = 0; i < this.messages.size(); i++) {
                ChatMessage message = (ChatMessage) this.messages.elementAt(i);
                message.setStatus(4);
                lastMessage = message;
            }
            if (lastMessage != null) {
                MessageListModel.setMessageStatus(lastMessage, 4);
            }
        }
        this.messages.removeAllElements();
    }
}
