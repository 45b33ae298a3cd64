package app.message;

import app.common.EpnsListener;

/**
 * Chat events.
 * 
 */
public final class ChatEvent implements EpnsListener {
	
	private static int instanceCount = 0;
	
	/** Name of this event. */
	private final String name;
	
	/** User successfully sent a message. */
	public static final ChatEvent SEND_MESSAGE_OK = new ChatEvent("SEND_MESSAGE_OK");
	
	/** User failed to send a message. */
	public static final ChatEvent SEND_MESSAGE_FAIL = new ChatEvent("SEND_MESSAGE_FAIL");
	
	/** Participants were added. */
	public static final ChatEvent ACTION_ADD_PARTICIPANTS_OK = new ChatEvent(
			"ACTION_ADD_PARTICIPANTS_OK");
	
	/** Adding participants failed. */
	public static final ChatEvent ACTION_ADD_PARTICIPANTS_FAIL = new ChatEvent(
			"ACTION_ADD_PARTICIPANTS_FAIL");
	
	/** A conversation was left. */
	private static ChatEvent ACTION_LEAVE_CONVERSATION_OK = new ChatEvent("ACTION_LEAVE_CONVERSATION_OK");
	
	/** Leaving a conversation failed. */
	private static ChatEvent ACTION_LEAVE_CONVERSATION_FAIL = new ChatEvent("ACTION_LEAVE_CONVERSATION_FAIL");
	
	/** New conversation is opened. */
	private static ChatEvent ACTION_ADD_CONVERSATION_OK = new ChatEvent("ACTION_ADD_CONVERSATION_OK");
	
	/** Adding a conversation failed. */
	private static ChatEvent ACTION_ADD_CONVERSATION_FAIL = new ChatEvent("ACTION_ADD_CONVERSATION_FAIL");
	
	/** New group is created. */
	public static final ChatEvent GROUP_CREATION_OK = new ChatEvent("GROUP_CREATION_OK");
	
	/** Group creation failed. */
	public static final ChatEvent GROUP_CREATION_FAIL = new ChatEvent("GROUP_CREATION_FAIL");
	
	/** A new participant has joined a group chat. */
	public static final ChatEvent GROUP_PARTICIPANT_JOINED = new ChatEvent("GROUP_PARTICIPANT_JOINED");
	
	/** A participant has left a group chat. */
	public static final ChatEvent GROUP_PARTICIPANT_LEFT = new ChatEvent("GROUP_PARTICIPANT_LEFT");
	
	/** A group chat was muted. */
	public static final ChatEvent GROUP_CONVERSATION_MUTED = new ChatEvent("GROUP_CONVERSATION_MUTED");
	
	/** A group chat was unmuted. */
	public static final ChatEvent GROUP_CONVERSATION_UNMUTED = new ChatEvent("GROUP_CONVERSATION_UNMUTED");
	
	/** A new group chat was created. */
	public static final ChatEvent GROUP_NEW_CONVERSATION = new ChatEvent("GROUP_NEW_CONVERSATION");
	
	/** We received the conversation url. */
	private static ChatEvent ANONYMOUS_CONVERSATION_URL_OK = new ChatEvent("ANONYMOUS_CONVERSATION_URL_OK");
	
	/** Requesting the conversation url failed. */
	private static ChatEvent ANONYMOUS_CONVERSATION_URL_FAIL = new ChatEvent("ANONYMOUS_CONVERSATION_URL_FAIL");
	
	/** The message sending has slowed down. */
	public static final ChatEvent MESSAGE_SENDING_SLOWED = new ChatEvent("MESSAGE_SENDING_SLOWED");
	
	/** The message sending has resumed. */
	public static final ChatEvent MESSAGE_SENDING_RESUMED = new ChatEvent("MESSAGE_SENDING_RESUMED");
	
	static {
		ChatEvent[] values = {SEND_MESSAGE_OK, SEND_MESSAGE_FAIL,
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
	private ChatEvent(final String name) {
		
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
