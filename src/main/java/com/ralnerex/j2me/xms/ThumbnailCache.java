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
        Image2 tp = placeholderImage;
        this.loadingImage = tp;
        this.executor = new TaskExecutor();
        this.pending = new Vector();
        this.loaded = new Vector();
        this.imageStore = new ImageCache("thumbnails", (byte) 0);
    }

    final synchronized void onLoaded(MediaChatMessage message) {
        final MediaChatMessage _m = message;
        String key = _m.getMessageId();
        this.pending.removeElement(key);
        this.loaded.addElement(key);
        this.notifyObservers(new ChatEvent(ChatMessageAction.chatMessageUpdated));
    }

    private synchronized void requestLoad(MediaChatMessage message) {
        final MediaChatMessage _m = message;
        String key = _m.getMessageId();
        if (!pending.contains(key)) {
            this.pending.addElement(key);
            this.executor.submit(new ThumbnailDownloadTask(this, _m));
        }
    }

    public final synchronized Image2 getThumbnail(MediaChatMessage mediaChatMessage) {
        final MediaChatMessage _m = mediaChatMessage;
        String key = _m.getMessageId();
        if (this.imageStore.isInMemory(key)) {
            return Image2.fromImage(this.imageStore.getImage(key));
        } else if (this.imageStore.isOnDisk(key)) {
            this.executor.submit(new LoadFromDiskTask(this, _m));
            return this.placeholderImage;
        } else if (loaded.contains(key)) {
            return this.loadingImage;
        } else {
            requestLoad(_m);
            return this.placeholderImage;
        }
    }

    public final synchronized void reload(MediaChatMessage mediaChatMessage) {
        final MediaChatMessage _m = mediaChatMessage;
        if (isLoaded(_m)) {
            requestLoad(_m);
        }
    }

    public final synchronized boolean hasThumbnail(MediaChatMessage mediaChatMessage) {
        final MediaChatMessage _m = mediaChatMessage;
        return this.imageStore.isInMemory(_m.getMessageId()) || this.imageStore.isOnDisk(_m.getMessageId());
    }

    public final synchronized boolean isLoaded(MediaChatMessage mediaChatMessage) {
        final MediaChatMessage _m = mediaChatMessage;
        return this.loaded.contains(_m.getMessageId());
    }

    final void notifyObservers(ChatEvent chatEvent) {
        final ChatEvent conversation = chatEvent;
        Vector vector;
        synchronized (this.observers) {
            vector = new Vector(this.observers.size());
            for (Enumeration enumeration = this.observers.elements(); enumeration.hasMoreElements();) {
                EpnsListener listener = (EpnsListener) enumeration.nextElement();
                vector.addElement(listener);
            }
        }
        for (Enumeration e = vector.elements(); e.hasMoreElements();) {
            EpnsListener observer = (EpnsListener) e.nextElement();
            observer.onChunk(conversation);
        }
    }

    public final void addObserver(EpnsListener listener) {
        final EpnsListener _o = listener;
        synchronized (this.observers) {
            if (!this.observers.contains(_o)) {
                this.observers.addElement(_o);
            }
        }
    }

    public final void removeObserver(EpnsListener listener) {
        final EpnsListener _o = listener;
        synchronized (this.observers) {
            this.observers.removeElement(_o);
        }
    }
}
