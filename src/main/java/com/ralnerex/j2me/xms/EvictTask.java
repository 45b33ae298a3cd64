package com.ralnerex.j2me.xms;

import chat.MediaChatMessage;
import event.ChatEvent;
import event.ChatMessageAction;

final class EvictTask implements Runnable {
    private MediaChatMessage item;
    private final ThumbnailCache owner;

    public EvictTask(ThumbnailCache owner2, MediaChatMessage item2) {
        this.owner = owner2;
        this.item = item2;
    }

    public final void run() {
        owner.imageStore.getImage(item.getMessageId());
        owner.notifyObservers(new ChatEvent(ChatMessageAction.chatMessageUpdated));
    }
}
