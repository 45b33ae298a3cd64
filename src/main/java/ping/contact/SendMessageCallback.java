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
			final String value = "e_errorcode";
			eventData.put(value, response.getResult(value));
			final String value2 = "e_errortype";
			eventData.put(value2, response.getResult(value2));
			final String value3 = "e_errormessage";
			final String value4;
			if ((value4 = response.getResult(value3)) != null)
			{
				eventData.put(value3, value4);
			}
			final String value5 = "e_session";
			final String value6;
			if ((value6 = response.getResult(value5)) != null)
			{
				eventData.put(value5, value6);
			}
			EventLogger.logEventWithData("send message error", eventData);
		}
		PingChatControl.resetLastActivityTime(this.owner);
		this.owner.fireEvent(new ChatEvent(response.isOk() ? ChatEventType.SEND_MESSAGE_OK : ChatEventType.SEND_MESSAGE_FAIL));
	}
}
