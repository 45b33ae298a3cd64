/*
 * Runnable that ThumbnailCache submits for a thumbnail held on disk. It calls getImage for the
 * message id, ignoring the result, then sends chatMessageUpdated to the owner's observers without
 * locking the owner.
 */
package com.ralnerex.j2me.xms;

import chat.MediaChatMessage;
import event.ChatEvent;
import event.ChatMessageAction;

final class LoadFromDiskTask implements Runnable {
    private MediaChatMessage item;
    private final ThumbnailCache owner;

    public LoadFromDiskTask(ThumbnailCache owner, MediaChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        owner.imageStore.getImage(item.getMessageId());
        owner.notifyObservers(new ChatEvent(ChatMessageAction.chatMessageUpdated));
    }
}
