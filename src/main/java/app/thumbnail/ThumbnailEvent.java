package app.thumbnail;

import event.ChatEvent;

public final class ThumbnailEvent extends ChatEvent {
}
