/*
 * Keeps chat messages in memory, indexed by message id and by conversation key, and writes changes
 * back to persistentStore. A one-to-one message is keyed by the sender's preferred name, and a
 * tagged group message by its GroupConversation internalId. insertMessage enforces a
 * per-conversation cap and an overall cap, and records changed keys in dirtyKeys or
 * dirtyConversations. flush writes those keys out; it runs on each SyncTask tick and once more
 * from destroy. setListener must run to load stored data, and group membership changes add
 * InfoBoxMessage entries through the same insert path.
 */
package app.groupchat;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import app.util.TreeSet;
import chat.ChatMessage;
import chat.ChatSummary;
import chat2.GroupChat;
import com.ralnerex.sdk.Client;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ConversationModel extends SdkBoundService {
	/**
	 * Per-key limit of 30 messages; insertMessage evicts one message as soon as a set grows past
	 * it.
	 */
	private static final int MAX_CONVERSATION_SIZE = 0x1e;

	/**
	 * Limit of 750 on messageCount across all sets; passing it evicts ten messages from the
	 * largest set.
	 */
	private static final int MAX_TOTAL_MESSAGES = 0x2ee;

	/**
	 * Delay and period of the sync timer: 90000 ms, so flush runs every 90 seconds.
	 */
	private static final int TIMEOUT = 0x15f90;

	private final TimestampComparator timestampComparator = new TimestampComparator();

	/**
	 * Conversation key to the app.util.TreeSet of that conversation's messages, ordered by
	 * timestampComparator.
	 */
	private final Hashtable conversationsByKey;

	/**
	 * Each in-memory message by message id; used to spot duplicates and to find the stored copy on
	 * removal.
	 */
	private final Hashtable messagesById;

	private final FileChatMessageSerializer persistentStore;

	/**
	 * Incremented on each add and decremented on each removal, so it tracks the total size of all
	 * sets.
	 */
	private int messageCount;

	/**
	 * Shared placeholder value for the Hashtables that are used as key sets.
	 */
	private final Object marker = new Object();

	/**
	 * One-to-one keys changed since the last successful flush.
	 */
	private final Hashtable dirtyKeys;

	/**
	 * Group internalIds changed since the last flush; the contains check keeps each one listed at
	 * most once.
	 */
	private final Vector dirtyConversations;

	private final GroupConversationRegistry conversationIndex;

	/**
	 * Records keys that have had a message evicted by the per-conversation limit.
	 */
	private final Hashtable overflowKeys = new Hashtable();

	private final Timer syncTimer;

	private final TimerTask syncTask;

	public ConversationModel() {
		conversationsByKey = new Hashtable();
		messagesById = new Hashtable();
		dirtyKeys = new Hashtable();
		dirtyConversations = new Vector();
		conversationIndex = new GroupConversationRegistry();
		persistentStore = new FileChatMessageSerializer();
		syncTimer = new Timer();
		syncTask = new SyncTask(this);
			// The timer starts here, so a flush can run before setListener has loaded the stored
			// data.
			syncTimer.schedule(syncTask, TIMEOUT, TIMEOUT);
	}

	/**
	 * Replays every stored message through insertMessage with userInserted false, so loading marks
	 * nothing dirty. An IOException wipes both memory and the stored entries through clearAll.
	 */
	public final synchronized void setListener(Client client) {
		super.setListener(client);

		try {
			Enumeration storedConversations = persistentStore.conversations.elements();
			while (storedConversations.hasMoreElements()) {
				GroupChat stored = (GroupConversation) storedConversations.nextElement();
				conversationIndex.conversations.put(stored.getGroupId(), stored);
				}

			// Collect the stored one-to-one messages, then the group messages tagged with their conversation
			Vector messages = new Vector();
			Enumeration contacts = persistentStore.contactIds.elements();
			while (contacts.hasMoreElements()) {
				String contactId = (String) contacts.nextElement();
				// A one-to-one conversation passes its contact id as both arguments, while a group
				// passes its group id and its internalId.
				Vector loaded = persistentStore.loadMessages(contactId, contactId);
				for (int i = 0; i < loaded.size(); i++) {
					messages.addElement(loaded.elementAt(i));
					}
				}
			Enumeration groups = persistentStore.conversations.elements();
			while (groups.hasMoreElements()) {
				GroupConversation conv = (GroupConversation) groups.nextElement();
				Vector loaded = persistentStore.loadMessages(conv.getGroupId(), conv.internalId);
				for (int i = 0; i < loaded.size(); i++) {
					ChatMessage loadedMessage = (ChatMessage) loaded.elementAt(i);
					// Setting the tag before insertion routes the message to the group branch,
					// where its key becomes the internalId.
					loadedMessage.setTag(conv.getConversationId());
					messages.addElement(loadedMessage);
					}
				}

			// Insertion waits until every read has succeeded, so a failed read leaves no loaded
			// messages in memory.
			for (int i = 0; i < messages.size(); i++) {
				insertMessage((ChatMessage) messages.elementAt(i), false);
				}
			}
		catch (IOException e) {
			clearAll();
				Logger.logException("NewSharedModel",
						"Couldn't load database", e);
			}
		}

	/**
	 * Inserts as a user insert: a new message is marked dirty, and a duplicate id replaces the
	 * stored copy through updateMessage.
	 */
	public synchronized boolean insertMessage(ChatMessage message) {
		return insertMessage(message, true);
		}

	public synchronized boolean storeMessage(ChatMessage message) { return insertMessage(message); }

	/**
	 * Returns true for a new id. For a duplicate it returns false, and the incoming object first
	 * takes the stored status if mapStatus ranks the stored status higher.
	 */
	private boolean insertMessage(ChatMessage message, boolean userInserted) {
		if (!messagesById.containsKey(message.getMessageId())) {
			messagesById.put(message.getMessageId(), message);

			if (userInserted) {
				// An untagged message with no sender takes the conversation id of the group found
				// by its preferred name, so it is filed under that group.
				if (message.getTag() == null && message.getFrom() == null) {
					GroupChat conv = conversationIndex
							.findConversationById(EpnsCommunicator
									.getPreferredName(message));
					if (conv != null) {
						message.setTag(conv.getConversationId());
						}
					}

				}

			String key;

			// A group conversation missing from the index is created here with an internalId from
			// the current time in ms. The index is also flagged so flush saves it.
			if (message.getTag() != null) {
				GroupConversation conv = conversationIndex
						.findConversation(message);
				if (conv == null) {
					if (conversationIndex.findConversation(message) != null) {
						IllegalStateException e = new IllegalStateException("Already a conversation for this message");
						Logger.logException("GroupConversations", "", e);
						throw e;
						}
					String groupId = EpnsCommunicator.getPreferredName(message);
					conv = new GroupConversation(
							String.valueOf(System.currentTimeMillis()), message);
					conversationIndex.conversations.put(groupId, conv);
					conversationIndex.modified = true;
					}
				key = conv.internalId;
				}
			else {
				key = EpnsCommunicator.getPreferredName(message);
				}
			// Sets are created on first use and removed by removeMessage once they are empty.
			TreeSet conversation = (TreeSet) conversationsByKey.get(key);
			if (conversation == null) {
				conversation = new TreeSet(timestampComparator);
				conversationsByKey.put(key, conversation);
				}
			conversation.add(message);
			messageCount++;
			// Checked right after each add, so a set reaching 31 evicts one element and returns to
			// 30. The eviction also marks the key dirty.
			if (conversation.getSize() > MAX_CONVERSATION_SIZE) {
				removeMessage((ChatMessage) conversation.first());
				overflowKeys.put(key, marker);
				}

			// Too many messages overall: drop the oldest ones of the largest conversation
			if (messageCount > MAX_TOTAL_MESSAGES) {
				// Linear scan for the largest set; on a tie, the set enumerated earlier is kept.
				TreeSet largestSet = null;
				Enumeration elements = conversationsByKey.elements();
				while (elements.hasMoreElements()) {
					TreeSet candidateSet = (TreeSet) elements.nextElement();
					if (largestSet == null
							|| candidateSet.getSize() > largestSet.getSize()) {
						largestSet = candidateSet;
						}
					}
				// Each removal decrements messageCount, for example 751 down to 741, so the next
				// few inserts don't repeat the scan.
				for (int i = 0; i < 10; i++) {
					removeMessage((ChatMessage) largestSet.first());
					}
				}
			// Only user inserts are queued for writing; replayed messages came from the store.
			if (userInserted) {
				markDirty(message);
				}
			return true;
			}
		else {
			int existingStatus = ((ChatMessage) messagesById.get(message
					.getMessageId())).getStatus();
			if (ChatMessage.mapStatus(existingStatus) > ChatMessage
					.mapStatus(message.getStatus())) {
				message.setStatus(existingStatus);
				}
			// updateMessage removes the stored copy and inserts the incoming object, so the newer
			// object replaces it in both maps.
			if (userInserted) {
				updateMessage(message);
				}
			return false;
			}

		}

	/**
	 * Queues a group message's internalId or a one-to-one message's preferred name for flush. For
	 * a tagged message, its conversation must already be in the index.
	 */
	private void markDirty(ChatMessage message) {
		boolean isGroup = message.getTag() != null;
		if (isGroup) {
			GroupConversation conv = conversationIndex
					.findConversation(message);
			String conversationId = conv.internalId;
			if (!dirtyConversations.contains(conversationId)) {
				dirtyConversations.addElement(conversationId);
				}

			}
		else {
			dirtyKeys.put(EpnsCommunicator.getPreferredName(message), marker);
			}
		}

	/**
	 * Returns false for null or for an unknown id. Removal uses the stored copy, since that is the
	 * object held in the set. An emptied set is dropped, so getStorage no longer lists it and
	 * flush deletes the one-to-one entry.
	 */
	private boolean removeMessage(ChatMessage message) {
		boolean isRemoved = false;
		if (message != null && messagesById.containsKey(message.getMessageId())) {
			ChatMessage storedMessage = (ChatMessage) messagesById
					.get(message.getMessageId());
			messagesById.remove(message.getMessageId());
			String key;
			if (message.getTag() != null) {
				GroupConversation conv = conversationIndex
						.findConversation(message);
				key = conv.internalId;
				}
			else {
				key = EpnsCommunicator.getPreferredName(storedMessage);
				}
			TreeSet conversation = (TreeSet) conversationsByKey.get(key);
			conversation.remove(storedMessage);
			messageCount--;
			if (conversation.isEmpty()) {
				conversationsByKey.remove(key);
				}
			markDirty(message);
			isRemoved = true;
			}
		return isRemoved;
		}

	/**
	 * Returns whether an older copy existed; either way the message is then inserted as new and
	 * marked dirty.
	 */
	private synchronized boolean updateMessage(ChatMessage message) {
		boolean isUpdated = false;
		if (messagesById.containsKey(message.getMessageId())) {
			removeMessage(message);
			isUpdated = true;
			}

		insertMessage(message, true);
		return isUpdated;
		}

	/**
	 * A name matching a group id resolves to that group's internalId; any other name is used as a
	 * one-to-one key. Returns a copied snapshot, which is empty for an unknown key.
	 */
	public final synchronized EpnsListener openStorage(String name) {
		String key = name;
		GroupConversation conversation = conversationIndex
				.findConversationById(name);
		if (conversation != null) {
			key = conversation.internalId;
			}
		TreeSet set = (TreeSet) conversationsByKey.get(key);
		Vector messages = new Vector();
		if (set != null) {
			set.addAllTo(messages);
			}
		return new MessageList(messages);
		}

	/**
	 * Raises the status only when mapStatus ranks the new one higher; a lower or equal status is
	 * ignored. Returns true only when the status changed.
	 */
	public final synchronized boolean connect(String messageId, int status) {
		if (messagesById.containsKey(messageId)) {
			ChatMessage message = (ChatMessage) messagesById.get(messageId);
			int existingStatus = message.getStatus();
			if (ChatMessage.mapStatus(status) > ChatMessage
					.mapStatus(existingStatus)) {
				message.setStatus(status);
				markDirty(message);
				return true;
				}
			}
		return false;
		}

	/**
	 * Each held message with status 2 moves to status 3 and is queued for the next flush.
	 */
	public final synchronized void onClose() {
		for (Enumeration e = messagesById.elements(); e.hasMoreElements();) {
			ChatMessage message = (ChatMessage) e.nextElement();
			if (message.getStatus() == 2) {
				message.setStatus(3);
				markDirty(message);
				}
			}
		}

	/**
	 * Counts messages with status 0 that have a sender, which is the same test getStorage uses for
	 * unread counts.
	 */
	public final synchronized int getVersion() {
		int count = 0;
		for (Enumeration e = messagesById.elements(); e.hasMoreElements();) {
			ChatMessage message = (ChatMessage) e.nextElement();
			if (message.getStatus() == 0 && message.getFrom() != null) {
				count++;
				}
			}
		return count;
		}

	/**
	 * Builds one summary per key. A group key reuses the index's GroupConversation found by
	 * internalId, while any other key gets a new ChatSummary with the key as its contact. The last
	 * message is the final element enumerated.
	 */
	public final synchronized EpnsListener getStorage() {
		TreeSet conversations = new TreeSet(new ConversationComparator());
		for (Enumeration outIt = conversationsByKey.keys(); outIt
				.hasMoreElements();) {
			String key = (String) outIt.nextElement();
			TreeSet messages = (TreeSet) conversationsByKey.get(key);
			ChatSummary conv = null;
			for (Enumeration convIt = conversationIndex.conversations
					.elements(); convIt.hasMoreElements();) {
				GroupConversation candidate = (GroupConversation) convIt
						.nextElement();
				if (candidate.internalId.equals(key)) {
					conv = candidate;
					break;
					}
				}
			boolean convExists = conv != null;
			if (!convExists) {
				conv = new ChatSummary();
				}
			ChatMessage lastMsg = null;
			int unread = 0;
			for (Enumeration innIt = messages.elements(); innIt
					.hasMoreElements();) {
				lastMsg = (ChatMessage) innIt.nextElement();
				if (lastMsg.getFrom() != null && lastMsg.getStatus() == 0) {
					unread++;
					}
				}
			// conv may be the object held in the index, so the last message and unread count are
			// set on it directly.
			conv.setLastMessage(lastMsg);
			if (!convExists) {
				conv.addContact(key);
				}
			conv.setUnreadCount(unread);
			conversations.add(conv);
			}
		Vector conversationList = new Vector(conversations.getSize());
		conversations.addAllTo(conversationList);
		return new ConversationList(conversationList);
		}

	/**
	 * Writes dirty one-to-one keys, the group list when modified, and dirty group sets. Dirty
	 * state is cleared only after all of them succeed, so after an exception the next run retries.
	 */
	final synchronized void flush() {
		try {
			for (Enumeration it = dirtyKeys.keys(); it.hasMoreElements();) {
				String key = (String) it.nextElement();
				TreeSet messages = (TreeSet) conversationsByKey.get(key);
				// No set means removals emptied this conversation, so its stored entry and contact
				// id are deleted.
				if (messages == null) {
					persistentStore.contactIds.removeElement(key);
						persistentStore.store.removeEntry(key);
						persistentStore.saveContactIds();
					}
				else {
					if (!persistentStore.contactIds.contains(key)) {
						persistentStore.contactIds.addElement(key);
							persistentStore.saveContactIds();
						}
					if (messages.getSize() > 0) {
						persistentStore.saveMessages(key, messages);
						}

					}
				}
			if (conversationIndex.modified) {
				Vector conversations = new Vector();
				for (Enumeration it = conversationIndex.conversations
						.elements(); it.hasMoreElements();) {
					conversations.addElement(it.nextElement());
					}
				persistentStore.saveConversations(conversations);
				}

			for (int i = 0; i < dirtyConversations.size(); i++) {
				String conversationId = (String) dirtyConversations
						.elementAt(i);
				persistentStore.saveMessages(conversationId,
						(TreeSet) conversationsByKey.get(conversationId));
				}

			dirtyKeys.clear();
			dirtyConversations.removeAllElements();
			conversationIndex.modified = false;
			}
		catch (Exception e) {
				Logger.logException("NewSharedModel", "Error syncing groups Info && messages", e);
				}
		}

	public final void destroy() {
		// The timer is cancelled first so that no scheduled flush follows the final one.
		syncTask.cancel();
		syncTimer.cancel();
		flush();
		}

	/**
	 * Deletes each contact entry, the contact id list, each conversation entry and the
	 * conversation id list. Without this, the store that failed would be read again on the next
	 * load.
	 */
	private synchronized void clearAll() {
		dirtyKeys.clear();
		dirtyConversations.removeAllElements();
		messagesById.clear();
		conversationsByKey.clear();
		for (int i = 0; i < persistentStore.contactIds.size(); i++) {
			persistentStore.store.removeEntry((String) persistentStore.contactIds.elementAt(i));
			}
		persistentStore.store.removeEntry("contactIDs");
		persistentStore.contactIds.removeAllElements();
		for (Enumeration it = persistentStore.conversations.keys(); it.hasMoreElements();) {
			persistentStore.store.removeEntry((String) it.nextElement());
			}
		persistentStore.store.removeEntry("conversationIDs");
		persistentStore.conversations.clear();
		conversationIndex.conversations.clear();
		conversationIndex.modified = false;
		}

	/**
	 * An unknown group gets a new GroupConversation and an info box of type 5 or 6, chosen by
	 * isConfigEnabled on the description. A known group whose conversation id changed gets a type
	 * 4 info box, and its entry is rebuilt from the incoming chat and the existing one. The method
	 * always returns 1.
	 */
	public final synchronized int putGroupChat(GroupChat groupChat) {
		String groupId = groupChat.getGroupId();
		GroupChat currentGroupChat = conversationIndex
				.findConversationById(groupId);
		if (currentGroupChat == null) {
			if (conversationIndex.conversations.get(groupChat.getGroupId()) != null) {
				IllegalStateException e = new IllegalStateException("Already have conversation for this group");
				Logger.logException("GroupConversations", "", e);
				throw e;
				}
			GroupConversation created = new GroupConversation(
					String.valueOf(System.currentTimeMillis()), groupChat);
			conversationIndex.conversations.put(groupChat.getGroupId(), created);
			conversationIndex.modified = true;
			int infoBoxType = isConfigEnabled(groupChat.getDescription()) ? 5
					: 6;

			InfoBoxMessage msg = new InfoBoxMessage(infoBoxType, groupId,
					groupChat.getDescription(), groupChat.getConversationId(),
					null, groupChat.getTimestamp());
			insertMessage(msg);

			}
		else {
			if (!currentGroupChat.getConversationId().equals(
					groupChat.getConversationId())) {
				InfoBoxMessage msg = new InfoBoxMessage(
						4, groupId, groupChat
								.getDescription(), groupChat.getConversationId(),
						groupChat.getTimestamp(), EpnsCommunicator
								.nullToEmpty(groupChat.getTitle()));
				insertMessage(msg);
				}
			String storedGroupId = groupChat.getGroupId();
			GroupConversation existing = (GroupConversation) conversationIndex.conversations
					.get(storedGroupId);
			if (existing == null) {
				IllegalStateException e = new IllegalStateException("Can't find conversation with specified groupId");
				Logger.logException("GroupConversations", "", e);
				throw e;
				}
			conversationIndex.conversations.put(storedGroupId,
					new GroupConversation(groupChat, existing));
			conversationIndex.modified = true;
			}
		return 1;
		}

	/**
	 * Acts only for a known group with at least one added participant not yet in it. For example,
	 * with [a, b] in the group, adding [b, c] updates it, but adding [a] does nothing. The method
	 * always returns true.
	 */
	public final synchronized boolean addParticipants(String groupId,
			String conversationId, String groupName, Vector addedParticipants,
			long timestamp) {
		ChatSummary groupChat = conversationIndex
				.findConversationById(groupId);
		if (groupChat != null) {
			Vector participants = groupChat.getContacts();
			boolean alreadyInGroup = true;
			for (int i = 0; i < addedParticipants.size(); i++) {
				if (!participants.contains((String) addedParticipants
						.elementAt(i))) {
					alreadyInGroup = false;
					break;
					}
				}
			if (!alreadyInGroup) {
				GroupConversation existing = (GroupConversation) conversationIndex.conversations
						.get(groupId);
				if (existing == null) {
					IllegalStateException e = new IllegalStateException("Can't find conv to add participants");
					Logger.logException("GroupConversations", "", e);
					throw e;
					}
				GroupConversation updated = existing.copy(true);
				updated.appendMessages(addedParticipants);
				conversationIndex.conversations.put(groupId, updated);
				conversationIndex.modified = true;
				InfoBoxMessage msg = new InfoBoxMessage(
						1, groupId,
						groupName, conversationId, addedParticipants, timestamp);
				insertMessage(msg);
				}
			}
		return true;
		}

	/**
	 * Acts when at least one listed participant is in the group; the method always returns true.
	 */
	public final synchronized boolean removeParticipants(String groupId,
			String conversationId, String groupName,
			Vector removedParticipants, long timestamp) {
		ChatSummary groupChat = conversationIndex
				.findConversationById(groupId);
		if (groupChat != null) {
			Vector participants = groupChat.getContacts();
			boolean isInGroup = false;
			for (int i = 0; i < removedParticipants.size(); i++) {
				if (participants.contains((String) removedParticipants
						.elementAt(i))) {
					isInGroup = true;
					break;
					}
				}
			if (isInGroup) {
				GroupConversation existing = (GroupConversation) conversationIndex.conversations
						.get(groupId);
				if (existing == null) {
					IllegalStateException e = new IllegalStateException("Can't find conv to remove participants");
					Logger.logException("GroupConversations", "", e);
					throw e;
					}
				// Rebuild the participant list without the removed ones
				ChatSummary updated = existing.copy(false);
				// For example, contacts [a, b, c] with [c, d] removed become [a, b].
				Vector currentContacts = existing.getContacts();
				for (int i = 0; i < currentContacts.size(); i++) {
					String contact = (String) currentContacts.elementAt(i);
					if (!removedParticipants.contains(contact)) {
						updated.addContact(contact);
						}
					}
				conversationIndex.conversations.put(groupId, updated);
				conversationIndex.modified = true;
				// Read back from the index after the put, so this is the rebuilt list.
				Vector remainingParticipants = conversationIndex
						.findConversationById(groupId).getContacts();
				InfoBoxMessage msg = new InfoBoxMessage(
						2, groupId,
						groupName, conversationId, removedParticipants,
						timestamp);
				insertMessage(msg);

				// Only when exactly one participant remains and isConfigEnabled accepts it is a
				// second info box added.
				if (remainingParticipants.size() == 1) {
					if (isConfigEnabled((String) remainingParticipants.elementAt(0))) {
						InfoBoxMessage infoMsg = new InfoBoxMessage(groupId,
								conversationId, timestamp);
						insertMessage(infoMsg);
						}
					}
				}
			}
		return true;
		}

	public final synchronized GroupChat lookup(String groupId) {
		return conversationIndex.findConversationById(groupId);
		}

	/**
	 * Matches on conversation id rather than group id, by linear scan. Returns false when no
	 * conversation matches or when its complete flag is unset.
	 */
	public final synchronized boolean isConversationComplete(String conversationId) {
		boolean known = true;
		GroupConversation conversation = null;
		Enumeration it = conversationIndex.conversations.elements();
		while (it.hasMoreElements()) {
			GroupConversation candidate = (GroupConversation) it.nextElement();
			if (candidate.getConversationId().equals(conversationId)) {
				conversation = candidate;
				break;
				}
			}
		if (conversation == null || !conversation.complete) {
			known = false;
			}
		return known;
		}

}
