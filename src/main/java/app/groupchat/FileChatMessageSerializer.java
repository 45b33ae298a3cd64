/*
 * Persists group-chat data in a key-addressed store: one entry lists contact ids, one lists group
 * conversations, and one entry per contact holds its messages. Each entry starts with the same
 * version marker, which the loaders compare before reading anything else. Conversations and
 * messages are stored as a count followed by length-prefixed blocks, each block an encoded map of
 * string keys to string values. Construction loads contact ids and conversations into the two
 * fields at once, while messages are read and written per contact on demand.
 */
package app.groupchat;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import app.util.TreeSet;
import chat.ChatMessage;
import chat.MediaChatMessage;
import chat2.TopicType;
import persistence.PersistenceHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FileChatMessageSerializer {
	/**
	 * Contact ids in file order, filled by loadContactIds and written back as they stand by
	 * saveContactIds.
	 */
	final Vector contactIds = new Vector();
	/**
	 * Conversations read at construction, keyed by internal id; a later stored entry with the same
	 * id replaces an earlier one.
	 */
	final Hashtable conversations = new Hashtable();
	
	EpnsListener store;
	
	/**
	 * Rewrites the whole conversation entry from the given vector, not from the conversations
	 * field. The count written first must equal the number of blocks that follow, because
	 * loadConversations reads exactly that many; an exception part way, such as Hashtable
	 * rejecting a null id, group id or description, is logged and leaves only the earlier blocks
	 * written.
	 */
	public final void saveConversations(Vector conversations) {
		   DataOutputStream dos = null;

		   try {
		      dos = new DataOutputStream(store.openOutput("conversationIDs"));
		      // Must match the marker the loaders check, or the whole entry is ignored on load.
		      dos.writeLong(120209L);   // version
		      // write number of conversations
		      dos.writeInt(conversations.size());
		      
		      for (Enumeration e = conversations.elements(); e.hasMoreElements(); ) {
		    	 GroupConversation conv = (GroupConversation) e.nextElement();
		    	 
		    	 Hashtable propMap = new Hashtable();
		    	 propMap.put("internalID", conv.internalId);
		         propMap.put("grConvId", conv.getConversationId());
		         propMap.put("grId", conv.getGroupId());

		    	 String title = conv.getTitle();
		    	 // The title key is left out when null, since Hashtable does not accept null
		    	 // values; decodeConversation then reads a null title.
		    	 if (title != null) {
		    		 propMap.put("grConvTitle", title);
		    	 }

		    	 propMap.put("grConvTime", Long.toString(conv.getTimestamp()));
		    	 propMap.put("grConvOrigSenderId", conv.getDescription());
		    	 propMap.put("grConvTopic", conv.getType().getName2());
		    	 Vector participants = conv.getContacts();
		    	 
		    	 // Participants are joined with ';' so decodeConversation can split them again; a
		    	 // null list is stored as the join of an empty vector.
		    	 propMap.put("grConvPart", EpnsCommunicator.joinVector(';', participants == null ? new Vector() : participants));
		    	 
				 // Only incomplete conversations carry this key; on load its absence means
				 // complete.
				 if (!conv.complete) {
					 propMap.put("incomplete", "1");
				 }
		    	 

		         byte[] bytes = encodeMap(propMap);
		         
		         writeBlock(dos, bytes);
		      }
		   } catch (Exception ex) {
			   Logger.logException("JsonFreeFileChatMessageSerializer", "saveConversationsToFile failed", ex);
		   } finally {
			  try { dos.close(); } catch (Exception ex) {}
		   }
	}

	/**
	 * Writes the messages of a contact to the file named by the contact id;
	 * a null set removes that file.
	 */
	public final void saveMessages(String contactId, TreeSet messages) {
		String fileName = contactId;
		
		if (messages == null) {
			store.removeEntry(fileName);
			return;
		}
		
		DataOutputStream dos = null;
		
		try {
			dos = new DataOutputStream(store.openOutput(fileName));
			dos.writeLong(120209L);   // version
			dos.writeUTF(contactId);
			
			// The count must match the number of blocks written below, since loadMessages reads
			// exactly that many.
			dos.writeInt(messages.getSize()); // items count
			
			// One map is reused for every message and cleared after encoding, so keys set only for
			// media or info messages do not carry into the next block.
			Hashtable propMap = new Hashtable();
			byte[] bytes = null;

			for (Enumeration e= messages.elements(); e.hasMoreElements();) {
				ChatMessage msg = (ChatMessage) e.nextElement();
				
				propMap.put("msgId", msg.getMessageId());
	    		propMap.put("time", Long.toString(msg.getTimestamp()));
	    		// Stored as 1 when the message has no sender, else 0; loadMessages uses it to
	    		// place contactId in either the to or the from field.
	    		propMap.put("to", Integer.toString(msg.getFrom() == null ? 1 : 0));
	    		propMap.put("status", Integer.toString(msg.getStatus()));
	    		// Text and id must be non-null here, as Hashtable rejects null values, and text
	    		// longer than writeUTF can encode (65535 bytes) throws; either exception is caught
	    		// below and stops writing further blocks.
	    		propMap.put("msg", msg.getMessage());

	    		if (msg instanceof MediaChatMessage) {
					MediaChatMessage mms = (MediaChatMessage) msg;
					String url = mms.getMediaUrl();
					if (url != null) {
						propMap.put("mediaUrl", url);
					}
					// The media id is saved under mediaContentType and the duration under
					// mediaFileSizeEncoded; loadMessages reads them back from the same keys.
					propMap.put("mediaContentType", mms.getMediaId());
					propMap.put("mediaType", Integer.toString(mms.getMediaType()));
					propMap.put("mediaFileSize", Long.toString(mms.getFileSize()));
					propMap.put("mediaFileSizeEncoded", Long.toString(mms.getDuration()));
				}
	        	
	    		// Keeps the info type so loadMessages can rebuild an InfoBoxMessage; there this
	    		// key is checked before mediaType.
	    		if (msg instanceof InfoBoxMessage) {
	    			propMap.put("infoType", String.valueOf(((InfoBoxMessage)msg).getInfoType()));
	    		}

	    		if (msg.getNote() != null) {
	    			propMap.put("grConvOrigSenderId", msg.getNote());
	    		}

				bytes = encodeMap(propMap);
				propMap.clear();
				   
				writeBlock(dos, bytes);
			}
		} 
		catch (Exception ex) {
			Logger.logException("JsonFreeFileChatMessageSerializer", "serialize failed", ex);
		} 
		finally {
			try { dos.close(); } catch (Exception ex) {}
		}
	}
	
	/**
	 * Uses the store from PersistenceHelperFactory; constructing reads both the contact id and
	 * conversation entries, so it performs I/O.
	 */
	public FileChatMessageSerializer() {
		this(PersistenceHelperFactory.getPersistenceHelper());
	}

	private FileChatMessageSerializer(EpnsListener store) {
		this.store = store;
		
		// Each loader logs its own failures, so a missing or unreadable entry leaves its
		// collection empty or partly filled instead of failing construction.
		loadContactIds();
		loadConversations();
	}

	private void loadContactIds() {
		DataInputStream dis = null;

		try {
			InputStream stream = store.openResource("contactIDs");
			// No entry yet means nothing was saved; the list stays empty.
			if (stream == null) return;
			
			dis = new DataInputStream(stream);
			long version = dis.readLong();
			// On a different marker nothing is read, so data in another layout is dropped rather
			// than misparsed.
			if(version != 120209L) {
				Logger.logError("JsonFreeFileChatMessageSerializer", "version mismatch: " + version + " != 120209");
			    return;
			}
			int size = dis.readInt();   // number of contact ids
			
			for (int i = 0; i < size; i++) {				
				String contactId = dis.readUTF();
				this.contactIds.addElement(contactId);
			}
		} catch (Exception ex) {
   		    Logger.logException("JsonFreeFileChatMessageSerializer", "loadContactIDsFromFile failed", ex);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ex) {}
			}
		}
	}
	
	/**
	 * Rebuilds each stored conversation into the conversations field; an exception ends the loop
	 * and keeps those already added.
	 */
	private void loadConversations() {
		DataInputStream dis = null;

		try {
			InputStream stream = store.openResource("conversationIDs");
			if (stream == null) return;

			dis = new DataInputStream(stream);
			long version = dis.readLong();
			if(version != 120209L) {
				Logger.logError("JsonFreeFileChatMessageSerializer", "version mismatch: " + version + " != 120209");
			    return;
			}

			Hashtable propMap = new Hashtable();
			// The count is read once as the loop starts; each pass consumes one length-prefixed
			// block.
			for (int i = 0, count = dis.readInt(); i < count; i++) {				
				GroupConversation convers = decodeConversation(readBlock(dis), propMap);
				// decodeMap adds into the map instead of replacing it, so without this an optional
				// key such as grConvTitle or incomplete would leak from one conversation into the
				// next.
				propMap.clear();
				conversations.put(convers.internalId, convers);
			}
		} catch (Exception ex) {
			Logger.logException("JsonFreeFileChatMessageSerializer", "loadContactIDsFromFile failed", ex);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ex) {}
			}
		}
	}

	/**
	 * Reads one contact's messages in stored order. Unlike the other loaders it catches nothing,
	 * so IOException and number-parse errors reach the caller; a missing entry or a wrong marker
	 * gives an empty vector.
	 */
	final Vector loadMessages(String contactId, String fileName) throws IOException {
		Vector messages = new Vector();
		
		Hashtable propMap = new Hashtable();
		DataInputStream dis = null;

		try {
			InputStream stream = store.openResource(fileName);
			if (stream == null) return messages;
			
			dis = new DataInputStream(stream);
			long version = dis.readLong();
			if (version != 120209L) {
				Logger.logError("JsonFreeFileChatMessageSerializer", "version mismatch: " + version + " != 120209");
				return messages;
			}
			
	    	// The stored id is skipped; the contactId argument is what goes into each message's
	    	// from or to field.
	    	dis.readUTF(); // contactId
	    	
			int size = dis.readInt();   // number of messages

			for (int i = 0; i < size; i++) {
				propMap = decodeMap(readBlock(dis), propMap);
				
				String msgText = (String) propMap.get("msg");

				long ts = Long.parseLong((String) propMap.get("time"));
				int status = Integer.parseInt((String) propMap.get("status"));
				int isTo = Integer.parseInt((String) propMap.get("to"));
				String from = null;
				String to = null;
				String msgId = (String) propMap.get("msgId");
				// Example: a block with to=1 gives from null and to contactId; to=0 gives from
				// contactId and to null.
				if (isTo == 1) {
					to = contactId;
				}
				else {
					from = contactId;
				}
				
				ChatMessage msg;
				
				String type = (String) propMap.get("mediaType");
				String infoType = (String) propMap.get("infoType");

				// infoType wins, so a block holding both infoType and mediaType becomes an
				// InfoBoxMessage.
				if (infoType != null) {
					msg = new InfoBoxMessage(Integer.parseInt(infoType), msgText, ts, msgId, from, to, status);
				}
				else {
					if (type == null) {
						msg = new ChatMessage(msgText, ts, msgId, from, to, status);
					}
					else {
						// mediaUrl may be absent, since saveMessages omits it when null, giving a
						// null URL here.
						String mediaUrl = (String) propMap.get("mediaUrl");
						String mediaId = (String) propMap.get("mediaContentType");

						int mediaType = Integer.parseInt(type);
						long fileSize = Long.parseLong((String) propMap.get("mediaFileSize"));
						MediaChatMessage mediaMessage = new MediaChatMessage(msgText, ts, msgId, from, to,
								mediaType, mediaUrl, mediaId, status);
						mediaMessage.setFileSize(fileSize);
						long durationOrSize = Long.parseLong((String) propMap.get("mediaFileSizeEncoded"));
						mediaMessage.setDuration(durationOrSize);
						msg = mediaMessage;
					}
				}
				// A block without this key sets the note to null.
				msg.setNote((String) propMap.get("grConvOrigSenderId"));
				messages.addElement(msg);
				// Cleared for the same reason as in loadConversations, since decodeMap only adds
				// keys.
				propMap.clear();
			}
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ex) {}
			}
		}

		return messages;
	}
	
	/**
	 * Turns one block into a GroupConversation. A missing or non-numeric grConvTime makes
	 * Long.parseLong throw, and a missing internalID makes the GroupConversation constructor throw
	 * NullPointerException; both end in loadConversations' catch.
	 */
	private static GroupConversation decodeConversation(byte[] blockItem, Hashtable propMap) throws IOException {
    	propMap = decodeMap(blockItem, propMap);
    	String internalId = (String) propMap.get("internalID");
        boolean complete = propMap.get("incomplete") == null;
        
        String grConvId = (String) propMap.get("grConvId");
        String grId = (String) propMap.get("grId");
        String grConvTitle = (String) propMap.get("grConvTitle");
        long grConvTime = Long.parseLong((String) propMap.get("grConvTime"));
        String grConvOrigSenderId = (String) propMap.get("grConvOrigSenderId");
        String grConvTopic = (String) propMap.get("grConvTopic");
        
        String[] grConvPart = EpnsCommunicator.splitString((String) propMap.get("grConvPart"), ";");
        
        // the stored topic is compared but every conversation is restored as a topic
        TopicType.TOPIC.getName2().equals(grConvTopic);
        // complete comes from the absence of the incomplete key, mirroring saveConversations.
        GroupConversation conv = new GroupConversation(
       		   internalId,
       		   TopicType.TOPIC,
	           grConvTitle,
	           grConvId,
	           grConvTime,
	           grId, 
	           grConvOrigSenderId,
	           complete
	        );
        
        int size = grConvPart.length;

        // Participants from the ';' split are added in stored order.
        for (int k = 0; k < size; ++k) {
           conv.addContact(grConvPart[k]);
        }
        
        return conv;
	}

	/**
	 * Reads an int length, then loops because read may return fewer bytes than asked: for a length
	 * of 10, reads of 6 and then 4 fill the array. If the stream ends first, the error is logged
	 * and the array comes back with its unread tail as zeros; a negative length makes the
	 * allocation throw.
	 */
	private static byte[] readBlock(DataInputStream dis) throws IOException {
		int len = dis.readInt();  // length of the block
		byte[] blockItem = new byte[len];
		int byteWasRead = 0;
		while (byteWasRead < len) {
			int portion = dis.read(blockItem, byteWasRead, len - byteWasRead);
			if (portion <= 0) {
				Logger.logError("JsonFreeFileChatMessageSerializer", "readBlock failed");
				break;
			}
			byteWasRead += portion;
		}
		return blockItem;
	}
	
	/**
	 * Writes the length prefix readBlock expects before the bytes.
	 */
	private static void writeBlock(DataOutputStream dos, byte[] bytes) throws IOException {
		dos.writeInt(bytes.length);
		dos.write(bytes);
	}

	/**
	 * Writes a count, then UTF key and value pairs in the Hashtable's enumeration order; order
	 * does not matter because decodeMap puts each pair back into a map. Every key and value must
	 * be a String.
	 */
	private static byte[] encodeMap(Hashtable propMap) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		int size = propMap.size();
		dos.writeInt(size);
		String key;
		String value;
		
		for(Enumeration e = propMap.keys(); e.hasMoreElements();){
	        key = (String)e.nextElement();
	        value = (String)propMap.get(key);
			dos.writeUTF(key);
			dos.writeUTF(value);
		}

		return bos.toByteArray();
	}
	
	/**
	 * Puts the decoded pairs into the given map and returns that same map; entries already there
	 * are kept or overwritten, never removed, which is why callers clear it between blocks.
	 */
	private static Hashtable decodeMap(byte[] blockItem, Hashtable propMap) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(blockItem));
		int size = dis.readInt();   // number of properties
		for(int i=0; i<size; i++) {

			String key = dis.readUTF(); // name of the property
			String value = dis.readUTF();

			propMap.put(key, value);
		}
		
		return propMap;
	}
	
	/**
	 * Writes the contactIds field in the layout loadContactIds reads: marker, count, then one UTF
	 * string per id.
	 */
	final void saveContactIds() {
		DataOutputStream dos = null;

		try {
			dos = new DataOutputStream(store.openOutput("contactIDs"));
			dos.writeLong(120209L);   // version
			int size = this.contactIds.size();
			dos.writeInt(size);
			for (int i = 0; i < size; ++i) {
				dos.writeUTF((String) this.contactIds.elementAt(i));
			}
		} catch (Exception ex) {
			Logger.logException("JsonFreeFileChatMessageSerializer", "saveContactIDsToFile failed", ex);
		} finally {
			try { dos.close(); } catch (Exception ex) {}
		}
	}

}
