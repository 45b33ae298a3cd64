/*
 * Chat message for informational entries, carrying a numeric info type and a word list. Words come
 * from splitting stored text on spaces for types 1, 2, 5 and 6, from a person vector given
 * directly, or stay null in the constructor limited to types 3 and 4.
 */
package app.groupchat;

import app.common.EpnsCommunicator;
import chat.ChatMessage;

import java.util.Vector;

public final class InfoBoxMessage extends ChatMessage{
	private int infoType;
	private Vector words;
	private static int idCounter = 0;

	/**
	 * Builds a type 3 entry with no note and empty text.
	 */
	public InfoBoxMessage(String groupId, String conversationId, long timestamp) {
		this(3, groupId, null, conversationId, timestamp, "");
	}
	
	public InfoBoxMessage(int infoType, String text, long timestamp, String internalId, String from, String to, int status){
		super(text, timestamp, internalId, from, to, status);
		this.words = new Vector();
		this.infoType = infoType;
		// Other types keep an empty word list.
		if(infoType == 1 || infoType == 2 || infoType == 6 || infoType == 5){
			String[] strings = EpnsCommunicator.splitString(text, " ");
			for (int i = 0; i < strings.length; i++) {
				words.addElement(strings[i]);
			}
		}
	}
	
	/**
	 * Text is the persons joined with spaces and that same vector becomes the word list; a null
	 * vector gives empty text and null words.
	 */
	public InfoBoxMessage(int infoType, String groupId, String note, String conversationId, Vector persons, long timestamp){
		super(persons != null ? EpnsCommunicator.joinVector(' ', persons) : "", 
			 timestamp,
			 generateId(timestamp),
			 groupId,
			 null,
			 4);
		this.infoType = infoType;
		
		setNote(note);
		setTag(conversationId);
		words = persons;
	}
	
	public InfoBoxMessage(int infoType, String groupId, String note, String conversationId, long timestamp, String addedSpacesText){
		super(addedSpacesText, timestamp, generateId(timestamp), groupId, null, 4);
		this.infoType = infoType;
		// Only types 3 and 4 pass; the check runs after the superclass constructor.
		if (infoType != 3 && infoType != 4) throw new IllegalArgumentException("Use another constructor for this Infobox type.");
		setNote(note);
		setTag(conversationId);
	}
	
	public final int getInfoType(){
		return this.infoType;
	}

	public final Vector getWords(){
		return this.words;
	}

	/**
	 * Appends the counter to the timestamp with no separator: timestamp 1700 with counter 2 gives
	 * 17002; the static counter grows with each id.
	 */
	private static String generateId(long timestamp){
		String id = String.valueOf(timestamp)+( idCounter );

		idCounter++;
		return id;
	}

}
