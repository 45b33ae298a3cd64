/*
 * Serves thumbnail images for media messages, keyed by message id, and starts background work on
 * its executor when an image is not yet in memory. pending holds ids with a download queued and
 * prevents duplicate submissions. loaded holds ids whose download task ended on its failure path.
 * pending, loaded and imageStore are guarded by this object's monitor, which both task classes
 * also lock. Observers learn of changes through onChunk.
 */
package com.ralnerex.j2me.xms;

import java.util.Enumeration;
import java.util.Vector;

import app.cache.ImageCache;
import app.common.EpnsListener;
import app.util.TaskExecutor;
import chat.MediaChatMessage;
import event.ChatEvent;
import event.ChatMessageAction;
import ui.list.Image2;
import resources.Strings;

public final class ThumbnailCache {
    private final Vector observers;
    private Image2 placeholderImage = Strings.getInstance().getImage("thumbnailPlaceholderImage");
    private Image2 loadingImage;
    private TaskExecutor executor;
    Vector pending;
    Vector loaded;
    ImageCache imageStore;

    ThumbnailCache() {
        this.observers = new Vector();
        // Both images start as the same placeholder resource.
        this.loadingImage = placeholderImage;
        this.executor = new TaskExecutor();
        this.pending = new Vector();
        this.loaded = new Vector();
        this.imageStore = new ImageCache("thumbnails", (byte) 0);
    }

    /**
     * ThumbnailDownloadTask calls this when its download throws; the id moves from pending to
     * loaded. Observers are called while this monitor is still held.
     */
    final synchronized void onLoaded(MediaChatMessage message) {
        String key = message.getMessageId();
        this.pending.removeElement(key);
        this.loaded.addElement(key);
        this.notifyObservers(new ChatEvent(ChatMessageAction.chatMessageUpdated));
    }

    private synchronized void requestLoad(MediaChatMessage message) {
        String key = message.getMessageId();
        if (!pending.contains(key)) {
            this.pending.addElement(key);
            this.executor.submit(new ThumbnailDownloadTask(this, message));
        }
    }

    /**
     * The cases are checked in order. An image in memory is returned directly. An image on disk
     * submits a LoadFromDiskTask on every such call and returns the placeholder. An id in loaded
     * returns loadingImage, and anything else queues a download.
     */
    public final synchronized Image2 getThumbnail(MediaChatMessage message) {
        String key = message.getMessageId();
        if (this.imageStore.isInMemory(key)) {
            return Image2.fromImage(this.imageStore.getImage(key));
        } else if (this.imageStore.isOnDisk(key)) {
            this.executor.submit(new LoadFromDiskTask(this, message));
            return this.placeholderImage;
        } else if (loaded.contains(key)) {
            return this.loadingImage;
        } else {
            requestLoad(message);
            return this.placeholderImage;
        }
    }

    /**
     * Only ids in loaded are downloaded again; other ids are left untouched.
     */
    public final synchronized void reload(MediaChatMessage message) {
        if (isLoaded(message)) {
            requestLoad(message);
        }
    }

    public final synchronized boolean hasThumbnail(MediaChatMessage message) {
        return this.imageStore.isInMemory(message.getMessageId()) || this.imageStore.isOnDisk(message.getMessageId());
    }

    public final synchronized boolean isLoaded(MediaChatMessage message) {
        return this.loaded.contains(message.getMessageId());
    }

    final void notifyObservers(ChatEvent event) {
        Vector vector;
        synchronized (this.observers) {
            // Observers are copied under the lock and called afterwards, so a callback can add or
            // remove observers without blocking or disturbing the loop.
            vector = new Vector(this.observers.size());
            for (Enumeration enumeration = this.observers.elements(); enumeration.hasMoreElements();) {
                EpnsListener listener = (EpnsListener) enumeration.nextElement();
                vector.addElement(listener);
            }
        }
        for (Enumeration e = vector.elements(); e.hasMoreElements();) {
            EpnsListener observer = (EpnsListener) e.nextElement();
            observer.onChunk(event);
        }
    }

    public final void addObserver(EpnsListener listener) {
        synchronized (this.observers) {
            if (!this.observers.contains(listener)) {
                this.observers.addElement(listener);
            }
        }
    }

    public final void removeObserver(EpnsListener listener) {
        synchronized (this.observers) {
            this.observers.removeElement(listener);
        }
    }
}
