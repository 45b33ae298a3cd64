/*
 * Holds group conversations keyed by id and looks one up for a group chat message.
 */
package app.groupchat;

import app.common.EpnsCommunicator;
import app.util.Logger;
import chat.ChatMessage;

import java.util.Hashtable;

final class GroupConversationRegistry {
	final Hashtable conversations = new Hashtable();
	boolean modified;

	public final GroupConversation findConversation(ChatMessage message) {
		// Only messages with a tag belong to a group conversation; others are logged and rejected
		// with IllegalArgumentException.
		if (message.getTag() == null) {
			IllegalArgumentException err = new IllegalArgumentException("Message argument should be message from group conversation");
			Logger.logException("GroupConversations", "", err);
			throw err;
		}

		// The lookup key is the message's preferred name, not its tag; an unknown key returns
		// null.
		String contactId = EpnsCommunicator.getPreferredName(message);
		return findConversationById(contactId);
	}

	public final GroupConversation findConversationById(String conversationId) {
		return (GroupConversation) this.conversations.get(conversationId);
	}

}
