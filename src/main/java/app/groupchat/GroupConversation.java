/*
 * Extends GroupChat with an internal id, used as the persistence key, and a flag telling whether
 * its contact list is complete. Constructors build one from stored fields, from a chat message
 * (starting incomplete), by wrapping a plain GroupChat with a new id, or by merging a plain
 * GroupChat with an existing internal conversation; appendMessages adds elements to the contacts
 * vector and copy duplicates the object.
 */
package app.groupchat;

import app.common.EpnsCommunicator;
import chat.ChatMessage;
import chat2.GroupChat;
import chat2.TopicType;

import java.util.Vector;

final class GroupConversation extends GroupChat {
	String internalId;
	boolean complete = true;
	
	/**
	 * Copies only the GroupChat header fields, not the contacts; callers set internalId and
	 * complete afterwards.
	 */
	private GroupConversation(GroupChat conversation) {
		super(conversation.getType(), conversation.getTitle(), conversation.getConversationId(), conversation.getTimestamp(), conversation.getGroupId(), conversation.getDescription());
	}

	public GroupConversation(String internalId, TopicType type, String title, String convId, long time, String groupId, String description,
			boolean complete) {
		super(type, title, convId, time, groupId, description);
		if(internalId == null) throw new NullPointerException();
		this.internalId = internalId;
		this.complete = complete;
	}

	/**
	 * The message's tag becomes the conversation id and its preferred name the group id, with an
	 * empty title.
	 */
	public GroupConversation(String entityId, ChatMessage msg) {
		super(TopicType.TOPIC, "", msg.getTag(), msg.getTimestamp(), EpnsCommunicator.getPreferredName(msg), "createdFromChatMessage");
		if(entityId == null) throw new NullPointerException();
		this.internalId = entityId;
		this.complete = false;
	}
	
	/**
	 * If the incoming GroupChat has no contacts, the existing conversation's contacts and complete
	 * flag are taken over; otherwise the incoming contacts stay and the existing ones are ignored.
	 */
	public GroupConversation(GroupChat entity, GroupConversation internalEntity) {
		this(internalEntity.internalId, entity);
		if(!this.complete) {
			appendMessages(internalEntity.getContacts());
			this.complete = internalEntity.complete;
		}
	}
	
	public GroupConversation(String internalId, GroupChat entity) {
		this(entity);
		// Rejects a GroupConversation, so only plain GroupChats get wrapped.
		if(entity instanceof GroupConversation) throw new IllegalArgumentException("this constructor is designed to accept ony original GroupChats");
		if(internalId == null) throw new NullPointerException();
		this.internalId = internalId;
		Vector participants = entity.getContacts();
		if(participants.size() == 0) {
			this.complete = false;
		}
		else {
			appendMessages(participants);
		}
	}

	/**
	 * Adds every element, duplicates included, to the vector returned by getContacts().
	 */
	public final void appendMessages(Vector messages) {
		Vector participants = getContacts();
		participants.ensureCapacity(participants.size() + messages.size());
		for (int i = 0; i < messages.size(); i++) {
			participants.addElement(messages.elementAt(i));
		}
	}
	
	public final GroupConversation copy(boolean includeMessages) {
		GroupConversation other = new GroupConversation(this);
		
		other.internalId = this.internalId;
		other.complete = this.complete;

		if(includeMessages) {
			other.appendMessages(getContacts());
		}
		
		return other;
	}
}
