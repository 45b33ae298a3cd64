package app.groupchat;

import app.common.EpnsCommunicator;
import chat.ChatMessage;

import java.util.Vector;

public final class InfoBoxMessage extends ChatMessage{
	private int infoType;
	private Vector words;
	private static int i = 0;

	public InfoBoxMessage(String infoBoxTag, String conversationId, long timestamp) {
		this(3, infoBoxTag, null, conversationId, timestamp, "");
	}
	
	public InfoBoxMessage(int infoType, String text, long timestamp, String internalId, String from, String to, int status){
		super(text, timestamp, internalId, from, to, status);
		this.words = new Vector();
		this.infoType = infoType;
		if(infoType == 1 || infoType == 2 || infoType == 6 || infoType == 5){
			String[] strings = EpnsCommunicator.splitString(text, " ");
			for (int i = 0; i < strings.length; i++) {
				words.addElement(strings[i]);
			}
		}
	}
	
	public InfoBoxMessage(int infoType, String convAddr, String conversationId, String persAddr, Vector persons, long timestamp){
		super(persons != null ? EpnsCommunicator.joinVector(' ', persons) : "", 
			 timestamp,
			 generateId(timestamp),
			 convAddr,
			 null,
			 4);
		this.infoType = infoType;
		
		setNote(conversationId);
		setTag(persAddr);
		words = persons;
	}
	
	public InfoBoxMessage(int infoType, String convAddr, String conversationId, String persAddr, long timestamp, String addedSpacesText){
		super(addedSpacesText, timestamp, generateId(timestamp), convAddr, null, 4);
		this.infoType = infoType;
		if (infoType != 3 && infoType != 4) throw new IllegalArgumentException("Use another constructor for this Infobox type.");
		setNote(conversationId);
		setTag(persAddr);
	}
	
	public final int getInfoType(){
		return this.infoType;
	}

	public final Vector getWords(){
		return this.words;
	}

	private static String generateId(long timestamp){
		String id = String.valueOf(timestamp)+( i );

		i++;
		return id;
	}

}
