package app.message;

import app.util.Logger;

import chat2.BuddyField;
import chat2.GroupChat;
import chat2.TopicType;

import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.PushMessage;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import java.util.Vector;

import chat.ChatMessage;
import chat.Contact;
import chat.LocatedChatMessage;
import chat.LocationInfo;
import chat.MediaChatMessage;

import ping.contact.PingChatControl;
import ping.contact.PingContactControl;

import ping.PingCode;

/**
 * Class that handles all incoming group chat messages.
 *
 */
public final class GroupChatMessageHandler implements EpnsListener {
	
	/** Log tag of this class. */
	private static String logTag = "GroupChatMessageHandler";
	
	/** SDK context. */
	private final Client client;
	
	/**
	 * Constructor.
	 * 
	 * @param client SDK context (cannot be <code>null</code>).
	 */
	public GroupChatMessageHandler(final Client client) {
		
		this.client = client;
	}
	
	/**
	 * Handles an incoming push message.
	 * 
	 * @param push Received push message.
	 */
	public final void onAccountChanged(final PushMessage push) {
		
		// The whole push is logged before dispatch, so codes that match no branch below still
		// leave a trace even though they are otherwise ignored.
		Logger.logDebug(logTag, String.valueOf(push));
		
		final int code = push.type;
		// Codes are checked in turn and only the first match runs; a code with no branch falls
		// through and does nothing.
		if (code == PingCode.CODE_205.getCode()) {
			
			// Incoming group chat message.
			
			final String messageText = push.getParameter("message");
			final String from = push.getParameter("from");
			final String id = push.getParameter("msgid");
			final String origin = push.getParameter("originalsender");
			final String tag = push.getParameter("conversationid");
			final String ts = push.getParameter("timestamp");
			final String ack = push.getParameter("read");
			
			// A missing or non-numeric timestamp does not reject the message; parseTimestamp falls
			// back to the client's server time.
			final long timestamp = parseTimestamp(ts);
			// Only the exact value "1" marks the message as read; a missing parameter or any other
			// value leaves it unread.
			final boolean read = "1".equals(ack);
			
			PingChatControl chatControl = (PingChatControl) this.client
					.chatControl;
			// The group contact is updated before the message is stored, and this happens on every
			// text message.
			chatControl.onGroupContactUpdated(from);
			
			// Create incoming message object
			ChatMessage incomingMessage;
			incomingMessage = new ChatMessage(messageText, timestamp, id, from,
					null, read ? 1 : 0);
			incomingMessage.setTag(tag);
			
			if (push.push) {
				ChatMessage.initialize();
			}
			
			// The original sender is recorded in the note only when it is someone other than the
			// local user, so the local user's own echoed messages carry no note.
			if (!EpnsCommunicator.isCurrentUser(this.client.session, origin)) {
				
				// Message from other member in room --> store in note
				incomingMessage.setNote(origin);
			}
			
			this.client.chatControl.addMessage(incomingMessage);
			
		} else if (code == PingCode.CODE_215.getCode()) {
			
			// Incoming media message of type 1.
			
			this.handleMediaMessage(push, 1);
			
		} else if (code == PingCode.CODE_235.getCode()) {
			
			// Incoming media message of type 3.
			
			this.handleMediaMessage(push, 3);
			
		} else if (code == PingCode.CODE_600.getCode()) {
			
			// A new group conversation is initiated.
			
			final String title = push.getParameter("topic");
			final String from = push.getParameter("from");
			final String origin = push.getParameter("originalsender");
			final String tag = push.getParameter("conversationid");
			final String list = push.getParameter("participants");
			
			final String ts = push.getParameter("timestamp");
			final long time = this.parseTimestamp(ts);
			final String cid = push.getParameter("cid");
			
			// When the local user started the conversation, the session's user id replaces the
			// pushed value so the initiator matches the local identity.
			String initiator = origin;
			if (EpnsCommunicator.isCurrentUser(this.client.session, origin)) {
				
				initiator = EpnsCommunicator.getCurrentUserId(this.client
						.session);
			}
			
			// Updating the chat contact: We change the last conversation id
			
			PingContactControl contactControl = (PingContactControl)this.client.contactControl;
			Contact contact = contactControl.getBuddy(from);
			
			
			// An unknown buddy only skips the last-conversation update; the group is still created
			// and joined below.
			if(contact != null) {
				contact.set(BuddyField.lastConversation, tag);
				this.client.contactControl.putContact(contact);
			}
			
			final GroupChat conversation = new GroupChat(TopicType.TOPIC, title,
					tag, time, from, initiator);
			// Participants are optional here; without them the group is joined with no contacts
			// added.
			if (list != null) {
				
				// Add participants
				
				final String[] array = EpnsCommunicator.splitString(list, ",");
				for (int i = 0; i < array.length; i++) {
					
					conversation.addContact(array[i]);
				}
				
				Logger.logDebug(logTag,
						"Creating group conversation with following "
								+ array.length + " participants: " + list);
			}
			
			// Pass group chat conversation to chat connector
			
			((PingChatControl) this.client.chatControl).joinGroup(conversation, cid);
			
		} else if (code == PingCode.CODE_601.getCode()) {
			
			// A new group invitation is received.
			
			this.handleGroupInvite(push);
			
		} else if (code == PingCode.CODE_602.getCode()) {
			
			// A new participant joins the group.
			
			this.handleGroupJoin(push);
			
		} else if (code == PingCode.CODE_245.getCode()) {
			
			// Incoming location message.
			
			final String messageText = push.getParameter("message");
			final String from = push.getParameter("from");
			final String origin = push.getParameter("originalsender");
			final String id = push.getParameter("msgid");
			
			final String ts = push.getParameter("timestamp");
			final long timestamp = this.parseTimestamp(ts);
			final String tag = push.getParameter("conversationid");
			
			// Parse location data
			
			final Double longitude = parseCoordinate(push
					.getParameter("lng"));
			final Double latitude = parseCoordinate(push
					.getParameter("lat"));
			// A location message missing either coordinate, or with either one non-numeric, is
			// dropped. Nothing is stored and the group contact is not updated, because this check
			// runs first.
			if ((longitude == null) || (latitude == null)) {
				
				Logger.logError(logTag, "Invalid location message "
						+ push.toString());
				return;
			}
			
			// LocationInfo takes longitude first and latitude second; swapping them would silently
			// misplace the location.
			final LocationInfo info = new LocationInfo(longitude.doubleValue(),
					latitude.doubleValue());
			
			((PingChatControl) this.client.chatControl).onGroupContactUpdated(from);
			
			// Create incoming chat message object
			
			LocatedChatMessage incomingMessage;
			// Location messages are always stored as unread; no "read" parameter is consulted for
			// them.
			incomingMessage = new LocatedChatMessage(messageText, timestamp, id,
					from, null, info, 0);
			incomingMessage.setTag(tag);
			
			if (push.push) {
				LocatedChatMessage.initialize();
			}
			
			if (!EpnsCommunicator.isCurrentUser(this.client.session, origin)) {
				
				// Message from other member in room --> store in note
				
				incomingMessage.setNote(origin);
			}
			
			this.client.chatControl.addMessage(incomingMessage);
		}
	}
	
	/**
	 * A new group invitation has been received. This method passes the
	 * invitation details to the connector layer.
	 */
	private void handleGroupInvite(final PushMessage push) {
		
		final String from = push.getParameter("from");
		final String origin = push.getParameter("originalsender");
		final String tag = push.getParameter("conversationid");
		final String list = push.getParameter("participants");
		
		final String ts = push.getParameter("timestamp");
		final long time = this.parseTimestamp(ts);
		
		// Create vector of all buddies (including local user) that are invited
		
		String remote = origin;
		if (EpnsCommunicator.isCurrentUser(this.client.session, origin)) {
			
			remote = EpnsCommunicator
					.getCurrentUserId(this.client.session);
		}
		
		// This list goes to updateGroupConversationParticipants with the flag true (invite);
		// handleGroupJoin builds the same list and passes false.
		final Vector invitees = new Vector();
		final String[] array = EpnsCommunicator.splitString(list, ",");
		for (int i = 0; i < array.length; i++) {
			
			invitees.addElement(array[i]);
		}
		
		// Pass invitation details to connector
		((PingChatControl) this.client.chatControl).updateGroupConversationParticipants(
				from, tag, remote, invitees, time, true);
	}
	
	/**
	 * A new participant has joined a group. This method passes the
	 * participant details to the connector layer.
	 */
	private void handleGroupJoin(final PushMessage push) {
		
		final String from = push.getParameter("from");
		final String origin = push.getParameter("originalsender");
		final String tag = push.getParameter("conversationid");
		final String list = push.getParameter("participants");
		
		final String ts = push.getParameter("timestamp");
		final long timestamp = this.parseTimestamp(ts);
		
		// Create vector of all buddies (including local user) that have joined
		
		String remote = origin;
		if (EpnsCommunicator.isCurrentUser(this.client.session, origin)) {
			
			remote = EpnsCommunicator
					.getCurrentUserId(this.client.session);
		}
		
		// Same list as in handleGroupInvite; only the final false flag distinguishes a join from
		// an invite.
		final Vector invitees = new Vector();
		final String[] array = EpnsCommunicator.splitString(list, ",");
		for (int i = 0; i < array.length; i++) {
			
			invitees.addElement(array[i]);
		}
		
		// Pass joined details to connector
		
		((PingChatControl) this.client.chatControl).updateGroupConversationParticipants(
				from, tag, remote, invitees, timestamp, false);
	}
	
	/**
	 * This method processes any incoming media chat message.
	 * 
	 * @param push Actual message.
	 * @param type Type of multimedia message.
	 */
	private void handleMediaMessage(final PushMessage push, final int type) {
		
		final String messageText = push.getParameter("message");
		final String from = push.getParameter("from");
		final String id = push.getParameter("msgid");
		final String origin = push.getParameter("originalsender");
		final String tag = push.getParameter("conversationid");
		final String ts = push.getParameter("timestamp");
		final String url = push.getParameter("url");
		final String contentType = push.getParameter("contenttype");
		final String size = push.getParameter("filesize");
		final String ack = push.getParameter("read");
		
		final long timestamp = this.parseTimestamp(ts);
		// A missing or non-numeric file size gives null, and the message is then stored without a
		// size instead of being rejected.
		final Long fileSize = parseFileSize(size);
		final boolean read = "1".equals(ack);
		
		((PingChatControl) this.client.chatControl).onGroupContactUpdated(from);
		
		// Create incoming chat message object
		ChatMessage incomingMessage = new MediaChatMessage(messageText,
				timestamp, id, from, null, type, url, contentType,
				read ? 1 : 0);
		incomingMessage.setTag(tag);
		
		if (push.push) {
			ChatMessage.initialize();
		}
		
		if (!EpnsCommunicator.isCurrentUser(this.client.session, origin)) {
			
			// Message from other member in room: Stored in note
			incomingMessage.setNote(origin);
		}
		
		// The cast holds because incomingMessage was created as a MediaChatMessage above.
		if (fileSize != null) {
			((MediaChatMessage) incomingMessage).setFileSize(fileSize
					.longValue());
		}
		
		// Store media message
		this.client.chatControl.addMessage(incomingMessage);
	}
	
	/**
	 * This method parses the received date/time.
	 * 
	 * @param ts Received date/time.
	 * @return Parsed date/time.
	 */
	private long parseTimestamp(final String ts) {
		
		long result;
		try {
			// A null argument also throws NumberFormatException here, so an absent timestamp takes
			// the same fallback path as malformed text.
			result = Long.parseLong(ts);
		} catch (NumberFormatException ex) {
			Logger.logException(logTag, 
					"Invalid timestamp: " + ts, ex);
			
			// Use server time estimation
			result = this.client.getServerTime();
		}
		
		return result;
	}
	
	/**
	 * @param size Number to "Long". It should contain the size of the sent
	 *        file (bytes).
	 * @return Parsed file size or <code>null</code> in case of errors.
	 */
	private static Long parseFileSize(final String size) {
		
		Long result;
		try {
			// A malformed size such as "12kb" yields null and is only logged at debug level,
			// unlike bad timestamps and coordinates, which log the exception.
			result = new Long(Long.parseLong(size));
		} catch (NumberFormatException ex) {
			Logger.logDebug(logTag, "Invalid file size: " + size);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Parse double from given string.
	 * 
	 * @param value String that should contain some floating point.
	 * @return Parsed double value or <code>null</code> in case of errors.
	 */
	private static Double parseCoordinate(final String value) {
		
		Double result = null;
		// A null value returns null without logging; only text that fails to parse is logged.
		if (value != null) {
			
			try {
				result = new Double(Double.parseDouble(value));
			} catch (NumberFormatException ex) {
				Logger.logException(logTag, "Invalid double value: " + value, ex);
			}
		}
		
		return result;
	}
}
