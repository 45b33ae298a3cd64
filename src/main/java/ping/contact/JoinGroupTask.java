package ping.contact;

import app.message.ChatEventType;
import app.message.GroupChatEvent;
import app.messaging.MessageQueue;
import chat2.GroupChat;

final class JoinGroupTask implements Runnable
{
	private final GroupChat group;
	private final String groupId;
	private final PingChatControl owner;

	JoinGroupTask(final PingChatControl chatController, final GroupChat group, final String groupId)
	{
		this.owner = chatController;
		this.group = group;
		this.groupId = groupId;
	}

	public final void run()
	{
		final MessageQueue messageQueue = (MessageQueue) this.owner.store;
		final boolean contains = messageQueue.isConversationComplete(this.group.conversationId);
		PingChatControl.getGroupConversationRequests(this.owner).contains(this.groupId);
		messageQueue.putGroupChat(this.group);
		if (!contains)
		{
			PingChatControl.getGroupConversationRequests(this.owner).contains(this.groupId);
		}
		this.owner.fireEvent(new GroupChatEvent(ChatEventType.GROUP_NEW_CONVERSATION, (Object) this.group, this.groupId, this.group.groupId));
	}
}
