/*
 * Timer job, run every minute by the chat control, that expires sends left unanswered. Under the
 * queue's lock it drains the pending queue from the front and drops finished actions with their
 * send times. An expired action is cancelled on the session, its message status is set to 3, and a
 * timeout is logged with a reason.
 */
package ping.contact;

import app.account.ConnectionState;
import app.util.EventLogger;
import com.ralnerex.sdk.Action;

import java.util.Hashtable;
import java.util.TimerTask;

final class PendingMessageTimeoutTask extends TimerTask
{
	private final PingChatControl owner;

	PendingMessageTimeoutTask(final PingChatControl owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		synchronized (PingChatControl.getPendingQueue(this.owner))
		{
			final long now = System.currentTimeMillis();
			// Messages unanswered for more than five minutes are marked as failed; the queue is in send order
			while (!PingChatControl.getPendingQueue(this.owner).isEmpty())
			{
				final Action action = (Action) PingChatControl.getPendingQueue(this.owner).removeFirst();
				final String messageId = action.onStatus("e_msgid");
				final Long sentTime = (Long) PingChatControl.getSentMessageTimes(this.owner).get(messageId);
				PingChatControl.getSentMessageTimes(this.owner).remove(messageId);
				if (action.isDone())
				{
					continue;
				}
				// Example: an action sent at 0 and checked at 301000 ms is 301000 ms old, over the
				// limit, so it times out; at 240000 it is put back.
				if (now - sentTime > 300000L)
				{
					PingChatControl.getSession(this.owner).cancelAction(action.getKey());
					this.owner.setStatus(messageId, 3);
					final Hashtable attributes = new Hashtable();
					if (PingChatControl.getSessionHandle(this.owner).getDispatcher() == ConnectionState.CONNECTED)
					{
						attributes.put("reason: ", "no response from server");
					}
					else
					{
						attributes.put("reason: ", "connection lost");
					}
					EventLogger.logEventWithData("send message timeout", attributes);
				}
				else
				{
					// Both the action and its send time are restored, so the next run sees the
					// same head, and the scan stops there.
					PingChatControl.getPendingQueue(this.owner).addFirst(action);
					PingChatControl.getSentMessageTimes(this.owner).put(messageId, sentTime);
					break;
				}
			}
		}
	}
}
