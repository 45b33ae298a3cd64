/*
 * Queued job run after a group is joined. It stores the group chat in the owner's message queue,
 * then fires a new-conversation event with the group, the request id and the group id. joinGroup
 * creates it after recording the group's conversation id and clearing any pending info request.
 */
package ping.contact;

import app.message.ChatEventType;
import app.message.GroupChatEvent;
import app.messaging.MessageQueue;
import chat2.GroupChat;

final class JoinGroupTask implements Runnable
{
	private final GroupChat group;
	private final String requestId;
	private final PingChatControl owner;

	JoinGroupTask(final PingChatControl chatController, final GroupChat group, final String requestId)
	{
		this.owner = chatController;
		this.group = group;
		this.requestId = requestId;
	}

	public final void run()
	{
		final MessageQueue messageQueue = (MessageQueue) this.owner.store;
		final boolean contains = messageQueue.isConversationComplete(this.group.conversationId);
		PingChatControl.getGroupConversationRequests(this.owner).contains(this.requestId);
		messageQueue.putGroupChat(this.group);
		if (!contains)
		{
			PingChatControl.getGroupConversationRequests(this.owner).contains(this.requestId);
		}
		this.owner.fireEvent(new GroupChatEvent(ChatEventType.GROUP_NEW_CONVERSATION, this.group, this.requestId, this.group.groupId));
	}
}
