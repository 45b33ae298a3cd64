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

public final class ChatListScreen2 extends ChatListBase
{
	private ContactListModel chatList;

	/** Creates a new instance of ChatListScreen2. */
	public ChatListScreen2()
	{
		visibleCount = 1;
		chatList = new ContactListModel();
		setModel(chatList);

		setRenderer(new ContactListRenderer());

		this.title = Strings.getInstance().getString("chat", "Chat");

		itemGap = 0;
	}

	protected void onAttach()
	{
		super.onAttach();
		
		XmsControl xms = XmsControl.requireInstance();

		((PingContactControl) xms.client.getContactControl()).addListener(chatList);
		chatList.onReset();
	}

	protected void onDetach()
	{
		super.onDetach();
		
		XmsControl xms = XmsControl.requireInstance();

		((PingContactControl) xms.client.getContactControl()).removeListener(chatList);
	}

	@Override
    public void onItemSelected()
	{
		int index = chatList.selectedIndex;
		Object ref = chatList.getValue(index);
		int type = ContactListModel.getItemType(ref);
		if (type == 0)
		{
			Buddy contact = (Buddy) ref;
			Ui.init();
			Ui.show(new ConversationScreen(contact), (ChatScreen) getForm());
		}
	}
}
