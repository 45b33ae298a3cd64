/*
 * Chat control that sends one-to-one messages and manages group conversations through server
 * actions. Each send is recorded in a pending queue with its send time and stamps the
 * last-activity time. A one-minute timer task expires stale sends, a five-second task reports
 * stalls, and SendMessageCallback clears the stamp when the reply arrives. Group joins,
 * participant changes and mute changes become tasks passed to enqueue. A group contact with no
 * known conversation triggers one conversation-info request.
 */
package ping.contact;

import app.account.RequestBuilder;
import app.chat.ChatControl;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.message.ChatEventType;
import app.message.ContactEventType;
import app.message.GroupChatEvent;
import app.messaging.MessageQueue;
import app.util.CircularBuffer;
import app.util.Logger;
import app.util.SecurityUtils;
import chat.ChatMessage;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.GroupChat;
import chat2.TopicType;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.Sdk;
import event.ChatEvent;
import event.ContactEvent;
import ping.XmsApiVersion;
import ping.XmsCommand;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class PingChatControl extends ChatControl implements EpnsListener
{
	private final Timer timer;
	/**
	 * Sent actions in send order; its own monitor guards it and sentMessageTimes, shared with
	 * PendingMessageTimeoutTask.
	 */
	private final CircularBuffer pendingQueue;
	/**
	 * Message id to send time in ms, kept in step with pendingQueue.
	 */
	private final Hashtable sentMessageTimes;
	/**
	 * Time of the last send still awaiting a reply, or 0 once a reply has come.
	 */
	private long lastActivityTime;
	/**
	 * Volatile because timer and callback threads both read and write it.
	 */
	private volatile boolean connectionLost;
	private final Vector groupConversationRequests;
	/**
	 * Group id to conversation id for groups joined through joinGroup; these count as known
	 * conversations.
	 */
	private final Hashtable joinedGroups;
	/**
	 * Group ids with a conversation-info request in flight, so each group is asked only once until
	 * joinGroup removes the entry.
	 */
	private final Hashtable pendingGroupInfoRequests;

	static
	{
		final RequestBuilder sessionUrlBuilder = new RequestBuilder("anonymous/session_url.json", "ralnerex.restfulservices.url", "GET");
		sessionUrlBuilder.version = "8";
		sessionUrlBuilder.build();
	}

	/**
	 * Expiry first runs after 60 s and then every 60 s, the watchdog every 5 s, both on the single
	 * thread of one Timer.
	 */
	public PingChatControl()
	{
		this.connectionLost = false;
		this.pendingQueue = new CircularBuffer((byte) 0);
		this.sentMessageTimes = new Hashtable();
		new Hashtable();
		this.joinedGroups = new Hashtable();
		this.pendingGroupInfoRequests = new Hashtable();
		this.groupConversationRequests = new Vector(3);
		(this.timer = new Timer()).schedule(new PendingMessageTimeoutTask(this), 60000L, 60000L);
		this.timer.schedule(new ConnectionWatchdogTask(this), 5000L, 5000L);
	}

	/**
	 * Passing 0 marks the outstanding send as answered; if the watchdog had flagged a stall, a
	 * resumed event fires first.
	 */
	private void setLastActivityTime(final long lastActivityTime)
	{
		if (this.connectionLost && lastActivityTime == 0L)
		{
			this.fireEvent(new ChatEvent(ChatEventType.MESSAGE_SENDING_RESUMED));
			this.connectionLost = false;
		}
		synchronized (this)
		{
			this.lastActivityTime = lastActivityTime;
		}
	}

	/**
	 * The message is added locally under a random id before sending; the same id travels as
	 * e_msgid and keys the send-time table, which lets the timeout task set that message's status.
	 */
	public final void sendChatMessage(final String conversationId, final String to, final String message)
	{
		final String msgid = SecurityUtils.randomBase64(8);
		final ChatMessage chatMessage = new ChatMessage(message, this.connection.getServerTime(), msgid, null, to, 2);
		chatMessage.setTag(conversationId);
		this.addMessage(chatMessage);

		final Hashtable params = new Hashtable();
		params.put("e_message", message);
		params.put("e_user", to);
		params.put("e_msgid", msgid);
		if (conversationId != null)
		{
			params.put("e_conversationid", conversationId);
		}
		XmsApiVersion.initialize();
		final Action action = Sdk.createAction(XmsCommand.SEND_MESSAGE, params);
		action.onRequest(new SendMessageCallback(this));
		// The stamp is set before the send, so a fast reply's reset to 0 cannot be overwritten by
		// it.
		this.setLastActivityTime(System.currentTimeMillis());
		this.connection.sendAction(action);
		// The reply may already have arrived by now; the timeout task skips actions that are done.
		synchronized (this.pendingQueue)
		{
			this.pendingQueue.addLast(action);
			this.sentMessageTimes.put(action.onStatus("e_msgid"), new Long(System.currentTimeMillis()));
		}
	}

	/**
	 * Requests a hidden topic-type group with comma-joined participants; CreateGroupCallback
	 * reports the result, and the returned key identifies the request.
	 */
	public final String createGroup(final String groupName, final String topic, final Vector participants)
	{
		final Hashtable parameters = new Hashtable();
		parameters.put("e_topic", topic);
		parameters.put("e_groupname", groupName);
		parameters.put("e_hidden", String.valueOf(true));
		parameters.put("e_participants", EpnsCommunicator.joinVector(',', participants));
		parameters.put("e_type", TopicType.TOPIC.getName2());
		XmsApiVersion.initialize();
		final Action action = Sdk.createAction(XmsCommand.CREATE_GROUP_CONVERSATION, parameters);
		action.onRequest(new CreateGroupCallback(this, groupName));
		this.connection.sendAction(action);
		return action.getKey();
	}

	/**
	 * Null groups are ignored; the conversation is recorded before the store task is queued, so a
	 * later check already sees the group as known.
	 */
	public final void joinGroup(final GroupChat group, final String requestId)
	{
		if (group != null)
		{
			synchronized (this.pendingGroupInfoRequests)
			{
				this.pendingGroupInfoRequests.remove(group.groupId);
			}
			this.joinedGroups.put(group.groupId, group.conversationId);
			final JoinGroupTask task = new JoinGroupTask(this, group, requestId);
			this.enqueue(task, task);
		}
	}

	/**
	 * Returns the action key; returns null and fires a failure event when the id is not a group
	 * contact, the group has no last conversation, or the list is empty.
	 */
	public final String addGroupParticipants(final String groupId, final Vector participants)
	{
		final Buddy groupBuddy = (Buddy) this.connection.contactControl.getContact(groupId);
		String conversationId = null;
		if (groupBuddy != null && groupBuddy.isGroup())
		{
			conversationId = (String) groupBuddy.get(BuddyField.lastConversation);
		}
		if (conversationId != null && !participants.isEmpty())
		{
			Hashtable params = new Hashtable();
			params.put("e_groupid", groupId);
			params.put("e_conversationid", conversationId);
			params.put("e_participants", EpnsCommunicator.joinVector(',', participants));
			XmsApiVersion.initialize();
			Action action = Sdk.createAction(XmsCommand.ADD_PARTICIPANTS, params);
			action.onRequest(new UpdateGroupCallback(this, groupId, action, conversationId));
			this.connection.sendAction(action);
			return action.getKey();
		}
		this.fireEvent(new GroupChatEvent(ChatEventType.ACTION_ADD_PARTICIPANTS_FAIL, groupId));
		return null;
	}

	/**
	 * Logs, then drops calls with a null conversation id; requested chooses join or leave.
	 */
	public final void updateGroupConversationParticipants(String groupId, String conversationId,
			String topic, Vector participants, long timestamp, boolean requested)
	{
		Logger.logDebug("PingChatControl", "updateGroupConversationParticipants called!  conversationId: " + conversationId + ", participants: " + participants + ", join: " + requested);
		if (conversationId != null)
		{
			enqueue(new GroupConversationTask(this, requested, groupId, conversationId, topic, participants, timestamp));
		}
	}

	/**
	 * Handles only mute or unmute events whose data is a group Buddy.
	 */
	public final void onRequest(final ContactEvent contactEvent)
	{
		Buddy buddy;
		if ((ContactEventType.CONTACT_MUTED.equals(contactEvent.source)
				|| ContactEventType.CONTACT_UNMUTED.equals(contactEvent.source))
				&& (buddy = (Buddy) (contactEvent.data instanceof Buddy ? contactEvent.data : null)) != null
				&& buddy.isGroup())
		{
			this.enqueue(new ParticipantEventTask(this, buddy, ContactEventType.CONTACT_MUTED.equals(contactEvent.source)));
		}
	}

	public final void onGroupContactUpdated(final String userId)
	{
		final Buddy groupContact = ((PingContactControl) this.connection.contactControl).getBuddy(userId);
		if (groupContact != null)
		{
			this.checkGroupConversationPendings(groupContact);
		}
	}

	/**
	 * A conversation is known if the group was joined here, the contact has a last conversation,
	 * or the message queue holds one, which is then copied onto the contact. Checking and marking
	 * happen under one lock, so concurrent callers send at most one request per group; the send
	 * happens outside the lock.
	 */
	public final void checkGroupConversationPendings(final Buddy contact)
	{
		if (contact != null)
		{
			boolean requestInfoNeeded;
			synchronized (this.pendingGroupInfoRequests)
			{
				boolean hasConversation;
				if (this.joinedGroups.containsKey(contact.getString(BuddyField.userId)))
				{
					hasConversation = true;
				}
				else if (contact != null && contact.isGroup())
				{
					if (contact.get(BuddyField.lastConversation) != null)
					{
						hasConversation = true;
					}
					else
					{
						// Fall back to a conversation already known to the message queue
						GroupChat group = null;
						if (this.store instanceof MessageQueue)
						{
							group = ((MessageQueue) this.store).lookup(contact.getString(BuddyField.userId));
						}
						if (contact != null && group != null)
						{
							contact.set(BuddyField.lastConversation, group.conversationId);
						}
						hasConversation = group != null;
					}
				}
				else
				{
					hasConversation = false;
				}

				// Example: an unjoined group with no stored conversation and no entry is marked
				// and requested; a second call finds the entry and sends nothing.
				requestInfoNeeded = !hasConversation && !this.pendingGroupInfoRequests.containsKey(contact.getString(BuddyField.userId));
				if (requestInfoNeeded)
				{
					this.pendingGroupInfoRequests.put(contact.getString(BuddyField.userId), contact.getString(BuddyField.userId));
				}
			}
			if (requestInfoNeeded)
			{
				Logger.logDebug("PingChatControl", "Requesting conversationInfo for groupId: " + contact.getString(BuddyField.userId));

				String groupid = contact.getString(BuddyField.userId);
				String requestedInfo = "conversation_info";

				Hashtable params = new Hashtable();
				params.put("e_groupid", groupid);
				params.put("e_requestedinfo", requestedInfo);
				XmsApiVersion.initialize();
				Action action = Sdk.createAction(XmsCommand.GROUP_INFO, params);
				if ("conversation_info".equals(requestedInfo))
				{
					// The key is listed before the send, so it is already present when a reply
					// comes in.
					groupConversationRequests.addElement(action.getKey());
				}
				connection.sendAction(action);
			}
		}
		else
		{
			Logger.logDebug("PingChatControl", "The given groupContact for checkGroupConversationPendings is NULL!");
		}
	}

	/**
	 * Package-level accessors that let the task and callback classes reach this class's private
	 * state.
	 */
	static long getLastActivityTime(PingChatControl control)
	{
		return control.lastActivityTime;
	}

	static boolean isConnectionLost(PingChatControl control)
	{
		return control.connectionLost;
	}

	static boolean markConnectionLost(PingChatControl control)
	{
		control.connectionLost = true;
		return true;
	}

	static CircularBuffer getPendingQueue(PingChatControl control)
	{
		return control.pendingQueue;
	}

	static Hashtable getSentMessageTimes(PingChatControl control)
	{
		return control.sentMessageTimes;
	}

	/**
	 * Returns the same connection as getSessionHandle.
	 */
	static Client getSession(PingChatControl control)
	{
		return control.connection;
	}

	static Client getSessionHandle(PingChatControl control)
	{
		return control.connection;
	}

	/**
	 * SendMessageCallback calls this on every reply, successful or not.
	 */
	static void resetLastActivityTime(PingChatControl control)
	{
		control.setLastActivityTime(0L);
	}

	static Vector getGroupConversationRequests(PingChatControl chatController)
	{
		return chatController.groupConversationRequests;
	}
}
