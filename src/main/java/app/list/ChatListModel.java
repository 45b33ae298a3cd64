/*
 * Holds chat sessions that a background loader fills and list readers read. reload hands a
 * ChatListLoader to the model's TaskExecutor, which refills chats while holding the model's
 * monitor. The synchronized getters read under that same monitor. Contact and chunk events only
 * tick the refresh scheduler, while a reset reloads and stops it.
 */
package app.list;

import com.ralnerex.j2me.util.RefreshScheduler;

import app.common.EpnsListener;
import app.util.TaskExecutor;
import event.ChatEvent;
import event.ContactEvent;

import java.util.Vector;

/** Builds a list of chat sessions. */
public final class ChatListModel extends ObservableListModel implements EpnsListener {
    private final RefreshScheduler refreshScheduler = new RefreshScheduler("ChatListModel", this);
    private final TaskExecutor worker = new TaskExecutor();
    /**
     * Package-visible so ChatListLoader can fill it; access it only while holding the model's
     * monitor.
     */
    final Vector chats = new Vector();


    public ChatListModel() {
        this.reload();
    }

    /** Submits a new {@link ChatListLoader} to the worker thread. */
    private void reload() {
        this.worker.submit(new ChatListLoader(this));
    }

    public final synchronized Object getValue(int index) {
        return this.chats.elementAt(index);
    }

    public final synchronized int getSize() {
        return this.chats.size();
    }

    public final void onReset() {
        this.reload();
        this.refreshScheduler.stop();
    }

    public final void onRequest(ContactEvent event) {
        this.refreshScheduler.tick();
    }


    public final void onChunk(ChatEvent event) {
        this.refreshScheduler.tick();
    }
}
