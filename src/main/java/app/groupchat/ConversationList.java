/*
 * Cursor over a Vector of ChatSummary objects, as built by getStorage. getChannel casts the
 * cursor's current element.
 */
package app.groupchat;

import app.common.EpnsListener;
import chat.ChatSummary;

import java.util.Vector;

public final class ConversationList extends ObjectCursor implements EpnsListener {
	public ConversationList(Vector out) {
		super(out);
		}

	public final ChatSummary getChannel() {
		return (ChatSummary) current();
		}
}
