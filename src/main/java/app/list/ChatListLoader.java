/*
 * Runs on the model's worker to refill a ChatListModel. While holding the model's lock, it empties
 * the chats vector and copies in each channel from the storage iterator. It then notifies
 * observers after releasing the lock.
 */
package app.list;

import com.ralnerex.j2me.xms.XmsControl;

import app.common.EpnsListener;
import model.ServiceFactory;

/** Builds the list of chats of a {@link ChatListModel}. */
final class ChatListLoader implements Runnable {
    private final ChatListModel model;

    ChatListLoader(ChatListModel model) {
        this.model = model;
    }

    public final void run() {
        ServiceFactory storage = XmsControl.requireInstance()
                .client.getChatControl().getServiceFactory();
        synchronized (this.model) {
            this.model.chats.removeAllElements();
            EpnsListener iter;
            // A first channel is read only when the iterator reports connected, and reading
            // continues while it reports open.
            if ((iter = storage.getStorage()).isConnected()) {
                do {
                    this.model.chats.addElement(iter.getChannel());
                } while (iter.isOpen());
            }
        }
        this.model.notifyDataChanged();
    }
}
