/*
 * Cursor over a Vector of ChatMessage objects, as returned by openStorage. getQueue casts the
 * cursor's current element.
 */
package app.groupchat;

import app.common.EpnsListener;
import chat.ChatMessage;

import java.util.Vector;

public final class MessageList extends ObjectCursor implements EpnsListener {
	public MessageList(Vector out) {
		super(out);
		}

	public final ChatMessage getQueue() {
		return (ChatMessage) current();
		}
}
