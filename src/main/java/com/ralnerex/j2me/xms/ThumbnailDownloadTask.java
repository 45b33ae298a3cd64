/*
 * Downloads one message's thumbnail bytes from its thumbnail URL, stores them in the owner's image
 * cache, and then announces THUMBNAIL_DOWNLOADED with the message.
 */
package com.ralnerex.j2me.xms;

import app.account.RestfulServiceFactory;
import app.thumbnail.ThumbnailState;
import chat.ChatMessage;
import chat.MediaChatMessage;
import event.ChatEvent;

final class ThumbnailDownloadTask implements Runnable {
    private MediaChatMessage item;
    private final ThumbnailCache owner;

    public ThumbnailDownloadTask(ThumbnailCache owner, MediaChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        try {
            byte[] data = RestfulServiceFactory.getInstance().downloadData(item.getThumbUrl(), "image/jpeg,application/json", null);
            final ChatMessage message = item;
            // The owner's monitor guards pending, imageStore and loaded. Clearing loaded means a
            // later reload skips this id. Any exception, including one from putImage, takes the
            // failure path instead.
            synchronized (owner) {
                String key = message.getMessageId();
                owner.pending.removeElement(key);
                owner.imageStore.putImage(key, data);
                owner.loaded.removeElement(key);
            }
            owner.notifyObservers(new ChatEvent(ThumbnailState.THUMBNAIL_DOWNLOADED, message));
        } catch (Exception e) {
            // a failed download is recorded on the owner
            this.owner.onLoaded(this.item);
        }
    }
}
