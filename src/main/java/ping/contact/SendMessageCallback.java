/*
 * Handles the reply to a sent chat message. On failure it logs the error code and type, plus the
 * message and session values when present. In every case it resets the owner's activity time,
 * which ends the stall watch, and fires a send OK or fail event.
 */
package ping.contact;

import com.ralnerex.sdk.ServiceResponse;
import app.message.ChatEventType;
import app.util.EventLogger;
import app.common.EpnsListener;
import event.ChatEvent;

import java.util.Hashtable;

final class SendMessageCallback implements EpnsListener
{
	private final PingChatControl owner;

	SendMessageCallback(final PingChatControl owner)
	{
		this.owner = owner;
	}

	public final void onSubscribe(final ServiceResponse response)
	{
		if (!response.isOk())
		{
			final Hashtable eventData = new Hashtable();
			final String errorCodeKey = "e_errorcode";
			eventData.put(errorCodeKey, response.getResult(errorCodeKey));
			final String errorTypeKey = "e_errortype";
			eventData.put(errorTypeKey, response.getResult(errorTypeKey));
			final String errorMessageKey = "e_errormessage";
			final String errorMessage;
			if ((errorMessage = response.getResult(errorMessageKey)) != null)
			{
				eventData.put(errorMessageKey, errorMessage);
			}
			final String sessionKey = "e_session";
			final String session;
			if ((session = response.getResult(sessionKey)) != null)
			{
				eventData.put(sessionKey, session);
			}
			EventLogger.logEventWithData("send message error", eventData);
		}
		// The reset runs before the event, so any stall the watchdog flagged is answered with a
		// resumed event first.
		PingChatControl.resetLastActivityTime(this.owner);
		this.owner.fireEvent(new ChatEvent(response.isOk() ? ChatEventType.SEND_MESSAGE_OK : ChatEventType.SEND_MESSAGE_FAIL));
	}
}
