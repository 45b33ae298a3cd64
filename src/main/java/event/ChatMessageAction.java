/*
 * Fixed set of chat-message action constants that serve as event sources and print as their name.
 * The private constructor means the constants below are the only instances.
 */
package event;

import app.common.EpnsListener;

public final class ChatMessageAction implements EpnsListener {
	/**
	 * Declared before the constants, so its zero initializer runs first and each construction is
	 * counted, giving 5 once the class is loaded.
	 */
	private static int instanceCount = 0;
	private final String name;
	public static final ChatMessageAction chatMessageAdded = new ChatMessageAction("CHATMESSAGE_ADDED");
	public static final ChatMessageAction chatMessageUpdated = new ChatMessageAction("CHATMESSAGE_UPDATED");
	public static final ChatMessageAction chatMessageBatchUpdated = new ChatMessageAction("CHATMESSAGE_BATCH_UPDATED");
	/**
	 * Unlike its siblings this constant is private, so only code inside this class can reach it.
	 */
	private static ChatMessageAction chatMessageRemoved = new ChatMessageAction("CHATMESSAGE_REMOVED");
	public static final ChatMessageAction chatMessageAddedPending = new ChatMessageAction("CHATMESSAGE_ADDED_PENDING");

	static {
		// list of all values, not used further
		ChatMessageAction[] values =
		{
			chatMessageAdded, chatMessageUpdated, chatMessageBatchUpdated,
			chatMessageRemoved, chatMessageAddedPending
		};
	}
	
	private ChatMessageAction(String name){
		instanceCount++;
		this.name = name;
	}
		
	public final String getName2(){
		return name;
	}

	public final String toString() {
	    return this.name;
	}

}
