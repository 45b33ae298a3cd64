/*
 * Reply handler for a create-group action that turns the server response into one group-creation
 * success or failure event on the owning chat control.
 */
package ping.contact;

import com.ralnerex.sdk.ServiceResponse;
import app.common.EpnsListener;
import app.message.ChatEventType;
import app.message.GroupChatEvent;

final class CreateGroupCallback implements EpnsListener
{
	private final String groupName;
	private final boolean groupCreated;
	private final PingChatControl owner;

	CreateGroupCallback(final PingChatControl owner, final String groupName)
	{
		this.owner = owner;
		this.groupName = groupName;
		this.groupCreated = true;
	}

	public final void onSubscribe(final ServiceResponse response)
	{
		final String cid = response.getResult("e_cid");
		// On success the event carries the requested group name and on failure the response's
		// error text; the e_cid result is passed in both cases.
		this.owner.fireEvent(new GroupChatEvent(
				response.isOk()
						? ChatEventType.GROUP_CREATION_OK
						: ChatEventType.GROUP_CREATION_FAIL,
				(response.isOk() ? this.groupName : response.error),
				cid, null));
	}
}
