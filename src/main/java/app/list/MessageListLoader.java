/*
 * Reloads one user's messages on the worker thread and marks unread incoming messages as read.
 * Under the model's lock it refills messages from storage and collects the pending ones. After
 * releasing the lock it updates their status and sends a single READ_MESSAGES action with their
 * ids; MarkAllReadCallback finishes the update. Finally it calls the model's listener.
 */
package app.list;

import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.Sdk;

import ping.XmsCommand;
import app.common.EpnsListener;
import chat.ChatMessage;
import chat.MediaChatMessage;
import model.ServiceFactory;

import java.util.Hashtable;
import java.util.Vector;

final class MessageListLoader implements Runnable {
    /**
     * When false, a media message whose thumbnail is neither cached nor loaded is left unmarked.
     */
    private final boolean includeAll;
    private final MessageListModel owner;

    MessageListLoader(MessageListModel owner, boolean includeAll) {
        this.owner = owner;
        this.includeAll = includeAll;
    }

    public final void run() {
        MessageListModel model = this.owner;
        ServiceFactory localStorage = XmsControl.requireInstance()
                .client.getChatControl().getServiceFactory();

        Vector pending = new Vector();

        synchronized (model) {
            model.messages.removeAllElements();

            EpnsListener iter;
            if ((iter = localStorage.openStorage(model.userId)).isConnected()) {
                do {
                    ChatMessage message = iter.getQueue();
                    model.messages.addElement(message);
                    int status = message.getStatus();
                    // Only messages that have a sender and status 0 are candidates for marking as
                    // read.
                    if (message.getFrom() != null && status == 0) {
                        boolean visible = this.includeAll;
                        if (!visible) {
                            visible = true;
                            if (message instanceof MediaChatMessage
                                    && !model.messageStore.hasThumbnail(
                                            (MediaChatMessage) message)
                                    && !model.messageStore.isLoaded(
                                            (MediaChatMessage) message)) {
                                visible = false;
                            }
                        }

                        if (visible) {
                            pending.addElement(message);
                        }
                    }
                } while (iter.isOpen());
            }
        }

        // Only the first pending message gets status 1 here, together with one batch-updated
        // event.
        if (pending.size() > 0) {
            MessageListModel.setMessageStatus((ChatMessage) pending.elementAt(0), 1);
        }

        if (pending.size() > 0) {
            Client client = XmsControl.requireInstance().client;

            Hashtable params = new Hashtable();
            params.put("e_user", model.userId);
            // Ids are joined with commas in list order, such as "7,9" for two messages.
            params.put("e_msgids", MessageListModel.joinIds(pending));

            Sdk.getInstance();
            Action action =
                Sdk.createAction(XmsCommand.READ_MESSAGES, params);
            action.onRequest(new MarkAllReadCallback(model,
                    pending));
            client.sendAction(action);
        }

        // Called even when nothing was pending, after any action has been handed to the client.
        if (this.owner.listener != null) {
            this.owner.listener.onConnected();
        }
    }
}
