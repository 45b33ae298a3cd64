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
    private final boolean includeAll;
    private final MessageListModel owner;

    MessageListLoader(MessageListModel owner, boolean includeAll) {
        this.owner = owner;
        this.includeAll = includeAll;
    }

    public final void run() {
        MessageListModel model = this.owner;
        boolean refresh = this.includeAll;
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
                    Vector buffer = pending;
                    ChatMessage chatMessage = message;
                    MessageListModel adapter = model;
                    int status = chatMessage.getStatus();
                    if (chatMessage.getFrom() != null && status == 0) {
                        boolean visible = refresh;
                        if (!visible) {
                            visible = true;
                            MessageListModel owner2 = adapter;
                            if (chatMessage instanceof MediaChatMessage
                                    && !owner2.messageStore.hasThumbnail(
                                            (MediaChatMessage) chatMessage)
                                    && !owner2.messageStore.isLoaded(
                                            (MediaChatMessage) chatMessage)) {
                                visible = false;
                            }
                        }

                        if (visible) {
                            buffer.addElement(chatMessage);
                        }
                    }
                } while (iter.isOpen());
            }
        }

        Vector sending = pending;
        if (sending.size() > 0) {
            MessageListModel.setMessageStatus((ChatMessage) sending.elementAt(0), 1);
        }

        MessageListModel destination = model;
        if (sending.size() > 0) {
            Client client = XmsControl.requireInstance().client;

            Hashtable params = new Hashtable();
            params.put("e_user", destination.userId);
            params.put("e_msgids", MessageListModel.joinIds(sending));

            Sdk.getInstance();
            Action action =
                Sdk.createAction(XmsCommand.READ_MESSAGES, params);
            action.onRequest(new MarkAllReadCallback(destination,
                    sending));
            client.sendAction(action);
        }

        if (this.owner.listener != null) {
            this.owner.listener.onConnected();
        }
    }
}
