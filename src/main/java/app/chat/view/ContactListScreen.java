/*
 * A list screen over a ContactListModel drawn by ContactListRenderer. While the screen is
 * attached, the model is registered as a listener on the contact control, and it is reset on
 * attach so it reflects the current contacts. Choosing a contact entry opens a conversation with
 * that contact; group entries do nothing.
 */
package app.chat.view;

import app.chatui.ChatScreen;
import app.chatui.Ui;
import app.list.ContactListModel;
import app.screens.ConversationScreen;
import chat2.Buddy;
import com.ralnerex.j2me.xms.XmsControl;
import ping.contact.PingContactControl;
import resources.Strings;
import ui.list.Drawable;

public final class ContactListScreen extends ChatListBase
{
	private ContactListModel contactList;

	/** Creates a new instance of ContactListScreen. */
	public ContactListScreen()
	{
		visibleCount = 1;
		contactList = new ContactListModel();
		setModel(contactList);

		setRenderer(new ContactListRenderer());

		this.title = Strings.getInstance().getString("chat", "Chat");

		itemGap = 0;
	}

	protected void onAttach()
	{
		super.onAttach();
		
		XmsControl xms = XmsControl.requireInstance();

		((PingContactControl) xms.client.getContactControl()).addListener(contactList);
		// The reset comes after registration so changes arriving during or after it still reach
		// the model.
		contactList.onReset();
	}

	/**
	 * Unregisters the listener added in onAttach; the two calls must stay paired, or the model
	 * keeps receiving updates after the screen is gone.
	 */
	protected void onDetach()
	{
		super.onDetach();
		
		XmsControl xms = XmsControl.requireInstance();

		((PingContactControl) xms.client.getContactControl()).removeListener(contactList);
	}

	@Override
    public void onItemSelected()
	{
		int index = contactList.selectedIndex;
		Object ref = contactList.getValue(index);
		int type = ContactListModel.getItemType(ref);
		// Only type 0 entries are contacts; selecting a group or any other type has no effect.
		if (type == 0)
		{
			Buddy contact = (Buddy) ref;
			Ui.init();
			Ui.show(new ConversationScreen(contact), (ChatScreen) getForm());
		}
	}
}
