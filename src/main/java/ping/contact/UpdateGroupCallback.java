/*
 * Handles the reply to an add-participants action by firing one success or failure group event on
 * the owner.
 */
package ping.contact;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ServiceResponse;
import app.common.EpnsListener;
import app.message.ChatEventType;
import app.message.GroupChatEvent;

final class UpdateGroupCallback implements EpnsListener
{
	private final String groupId;
	private final Action request;
	private final String conversationId;
	private final PingChatControl owner;

	UpdateGroupCallback(final PingChatControl owner, final String groupId, final Action request, final String conversationId)
	{
		this.owner = owner;
		this.groupId = groupId;
		this.request = request;
		this.conversationId = conversationId;
	}

	public final void onSubscribe(final ServiceResponse response)
	{
		// Success carries the group id and failure the response error; the action key equals
		// addGroupParticipants' return value, so listeners can match the reply to the request.
		this.owner.fireEvent(new GroupChatEvent(
				response.isOk()
						? ChatEventType.ACTION_ADD_PARTICIPANTS_OK
						: ChatEventType.ACTION_ADD_PARTICIPANTS_FAIL,
				(response.isOk() ? this.groupId : response.error),
				this.request.getKey(), this.groupId));
	}
}
