/*
 * Timer job, run every five seconds by PingChatControl, that watches the owner's last-activity
 * timestamp (zero means no send awaits a reply) and raises the stall flag that setLastActivityTime
 * later clears.
 */
package ping.contact;

import app.message.ChatEventType;
import event.ChatEvent;

import java.util.TimerTask;

final class ConnectionWatchdogTask extends TimerTask
{
	private final PingChatControl owner;

	ConnectionWatchdogTask(final PingChatControl owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Reports slowed sending once a send stays unanswered for more than ten seconds
		if (PingChatControl.getLastActivityTime(this.owner) != 0L && System.currentTimeMillis() - PingChatControl.getLastActivityTime(this.owner) > 10000L)
		{
			// The lost flag makes the event fire once per stall, not on every run.
			if (!PingChatControl.isConnectionLost(this.owner))
			{
				this.owner.fireEvent(new ChatEvent(ChatEventType.MESSAGE_SENDING_SLOWED));
				PingChatControl.markConnectionLost(this.owner);
			}
		}
	}
}
