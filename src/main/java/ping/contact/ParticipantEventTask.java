/*
 * Queued job that reports a group contact's mute change: it reads the group's user id and fires a
 * muted or unmuted group event, chosen by the flag that onRequest passes in.
 */
package ping.contact;

import app.message.ChatEventType;
import app.message.GroupChatEvent;
import chat2.Buddy;
import chat2.BuddyField;

final class ParticipantEventTask implements Runnable
{
	private final Buddy group;
	private final boolean joining;
	private final PingChatControl owner;

	ParticipantEventTask(final PingChatControl owner, final Buddy group, final boolean joining)
	{
		this.owner = owner;
		this.group = group;
		this.joining = joining;
	}

	public final void run()
	{
		final String groupId = this.group.getString(BuddyField.userId);
		this.owner.fireEvent(new GroupChatEvent(this.joining ? ChatEventType.GROUP_CONVERSATION_MUTED : ChatEventType.GROUP_CONVERSATION_UNMUTED, groupId));
	}
}
