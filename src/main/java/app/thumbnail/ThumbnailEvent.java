/*
 * A chat event for thumbnail notifications that carries only its source.
 */
package app.thumbnail;

import app.common.EpnsListener;
import event.ChatEvent;

public final class ThumbnailEvent extends ChatEvent {
	public ThumbnailEvent(EpnsListener source) {
		super(source);
	}
}
