package app.message;

import app.common.EpnsListener;

/**
 * Chat events.
 * 
 */
public final class ChatEventType implements EpnsListener {
	
	private static int instanceCount = 0;
	
	/** Name of this event. */
	private final String name;
	
	/** User successfully sent a message. */
	public static final ChatEventType SEND_MESSAGE_OK = new ChatEventType("SEND_MESSAGE_OK");
	
	/** User failed to send a message. */
	public static final ChatEventType SEND_MESSAGE_FAIL = new ChatEventType("SEND_MESSAGE_FAIL");
	
	/** Participants were added. */
	public static final ChatEventType ACTION_ADD_PARTICIPANTS_OK = new ChatEventType(
			"ACTION_ADD_PARTICIPANTS_OK");
	
	/** Adding participants failed. */
	public static final ChatEventType ACTION_ADD_PARTICIPANTS_FAIL = new ChatEventType(
			"ACTION_ADD_PARTICIPANTS_FAIL");
	
	/** A conversation was left. */
	private static ChatEventType ACTION_LEAVE_CONVERSATION_OK = new ChatEventType("ACTION_LEAVE_CONVERSATION_OK");
	
	/** Leaving a conversation failed. */
	private static ChatEventType ACTION_LEAVE_CONVERSATION_FAIL = new ChatEventType("ACTION_LEAVE_CONVERSATION_FAIL");
	
	/** New conversation is opened. */
	private static ChatEventType ACTION_ADD_CONVERSATION_OK = new ChatEventType("ACTION_ADD_CONVERSATION_OK");
	
	/** Adding a conversation failed. */
	private static ChatEventType ACTION_ADD_CONVERSATION_FAIL = new ChatEventType("ACTION_ADD_CONVERSATION_FAIL");
	
	/** New group is created. */
	public static final ChatEventType GROUP_CREATION_OK = new ChatEventType("GROUP_CREATION_OK");
	
	/** Group creation failed. */
	public static final ChatEventType GROUP_CREATION_FAIL = new ChatEventType("GROUP_CREATION_FAIL");
	
	/** A new participant has joined a group chat. */
	public static final ChatEventType GROUP_PARTICIPANT_JOINED = new ChatEventType("GROUP_PARTICIPANT_JOINED");
	
	/** A participant has left a group chat. */
	public static final ChatEventType GROUP_PARTICIPANT_LEFT = new ChatEventType("GROUP_PARTICIPANT_LEFT");
	
	/** A group chat was muted. */
	public static final ChatEventType GROUP_CONVERSATION_MUTED = new ChatEventType("GROUP_CONVERSATION_MUTED");
	
	/** A group chat was unmuted. */
	public static final ChatEventType GROUP_CONVERSATION_UNMUTED = new ChatEventType("GROUP_CONVERSATION_UNMUTED");
	
	/** A new group chat was created. */
	public static final ChatEventType GROUP_NEW_CONVERSATION = new ChatEventType("GROUP_NEW_CONVERSATION");
	
	/** We received the conversation url. */
	private static ChatEventType ANONYMOUS_CONVERSATION_URL_OK = new ChatEventType("ANONYMOUS_CONVERSATION_URL_OK");
	
	/** Requesting the conversation url failed. */
	private static ChatEventType ANONYMOUS_CONVERSATION_URL_FAIL = new ChatEventType("ANONYMOUS_CONVERSATION_URL_FAIL");
	
	/** The message sending has slowed down. */
	public static final ChatEventType MESSAGE_SENDING_SLOWED = new ChatEventType("MESSAGE_SENDING_SLOWED");
	
	/** The message sending has resumed. */
	public static final ChatEventType MESSAGE_SENDING_RESUMED = new ChatEventType("MESSAGE_SENDING_RESUMED");
	
	static {
		ChatEventType[] values = {SEND_MESSAGE_OK, SEND_MESSAGE_FAIL,
				MESSAGE_SENDING_SLOWED, MESSAGE_SENDING_RESUMED,
				GROUP_CREATION_OK, GROUP_CREATION_FAIL,
				GROUP_PARTICIPANT_JOINED, GROUP_PARTICIPANT_LEFT,
				ACTION_ADD_PARTICIPANTS_OK, ACTION_ADD_PARTICIPANTS_FAIL,
				ACTION_ADD_CONVERSATION_OK, ACTION_ADD_CONVERSATION_FAIL,
				ACTION_LEAVE_CONVERSATION_OK, ACTION_LEAVE_CONVERSATION_FAIL,
				GROUP_CONVERSATION_MUTED, GROUP_CONVERSATION_UNMUTED,
				ANONYMOUS_CONVERSATION_URL_OK, ANONYMOUS_CONVERSATION_URL_FAIL};
	}
	
	/**
	 * Constructor.
	 */
	private ChatEventType(final String name) {
		
		instanceCount++;
		this.name = name;
	}
	
	public final String getName2() {
		
		return this.name;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		
		return this.name;
	}
}
