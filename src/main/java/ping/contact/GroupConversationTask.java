/*
 * Queued job that applies a participant change to a group conversation. Depending on the join
 * flag, it adds or removes the given participants in the owner's message store and then fires a
 * matching joined or left event carrying the group id. updateGroupConversationParticipants builds
 * it and passes it to enqueue.
 */
package ping.contact;

import app.message.ChatEventType;
import app.message.GroupChatEvent;
import app.messaging.MessageQueue;

import java.util.Vector;

final class GroupConversationTask implements Runnable
{
	private final boolean joinRequested;
	private final String groupId;
	private final String conversationId;
	private final String topic;
	private final Vector participants;
	private final long timestamp;
	private final PingChatControl owner;

	GroupConversationTask(final PingChatControl owner, final boolean join, final String groupId, final String conversationId, final String topic, final Vector participants, final long timestamp)
	{
		this.owner = owner;
		this.joinRequested = join;
		this.groupId = groupId;
		this.conversationId = conversationId;
		this.topic = topic;
		this.participants = participants;
		this.timestamp = timestamp;
	}

	public final void run()
	{
		// The store is updated before the event fires, so listeners that read the store in
		// response see the change.
		if (this.joinRequested)
		{
			((MessageQueue) this.owner.store).addParticipants(this.groupId, this.conversationId, this.topic, this.participants, this.timestamp);
			this.owner.fireEvent(new GroupChatEvent(ChatEventType.GROUP_PARTICIPANT_JOINED, this.groupId));
			return;
		}
		((MessageQueue) this.owner.store).removeParticipants(this.groupId, this.conversationId, this.topic, this.participants, this.timestamp);
		this.owner.fireEvent(new GroupChatEvent(ChatEventType.GROUP_PARTICIPANT_LEFT, this.groupId));
	}
}
