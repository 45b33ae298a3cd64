/*
 * Chat list backed by a ChatListModel, which it registers with the client's contact and chat
 * controls while attached. Selecting an item resolves a contact id from the chosen summary, looks
 * that contact up and shows a ConversationScreen over this list's form.
 */
package app.chat.view;

import app.chatui.ChatScreen;
import app.chatui.Ui;
import app.list.ChatListModel;
import app.screens.ConversationScreen;
import chat.ChatSummary;
import chat2.Buddy;
import chat2.GroupChat;
import com.ralnerex.j2me.xms.XmsControl;
import java.util.Enumeration;
import ping.contact.PingChatControl;
import ping.contact.PingContactControl;
import resources.Strings;

public final class ChatListScreen extends ChatListBase {
    private ChatListModel chatList;

    public ChatListScreen() {
        this.visibleCount = 1;
        this.chatList = new ChatListModel();
        this.setModel(this.chatList);
        this.setRenderer(new ChatListRenderer());
        this.emptyText = Strings.getInstance().getString("chatListEmptyText", "x");
        this.title = Strings.getInstance().getString("chat", "x");
        this.itemGap = 0;
    }

    protected final void onAttach() {
        super.onAttach();
        ((PingContactControl) XmsControl.requireInstance().client.getContactControl()).addListener(this.chatList);
        ((PingChatControl) XmsControl.requireInstance().client.getChatControl()).addListener(this.chatList);
        // This runs after both listeners are registered, so the model reloads its contents on
        // every attach.
        this.chatList.onReset();
    }

    protected final void onDetach() {
        super.onDetach();
        ((PingContactControl) XmsControl.requireInstance().client.getContactControl()).removeListener(this.chatList);
        ((PingChatControl) XmsControl.requireInstance().client.getChatControl()).removeListener(this.chatList);
    }

    protected final void onItemSelected() {
        int index;
        // A negative selected index opens nothing.
        if ((index = this.chatList.selectedIndex) >= 0) {
            ChatSummary itemData = (ChatSummary) this.chatList.getValue(index);
            String contactId = null;
            if (itemData instanceof GroupChat) {
                // A group chat opens by its group id rather than by a participant.
                contactId = ((GroupChat) itemData).getGroupId();
            } else {
                // Otherwise the last listed participant is opened.
                Enumeration buddies = itemData.elements();
                while (buddies.hasMoreElements()) {
                    contactId = (String) buddies.nextElement();
                }
            }

            Buddy selectedContact;
            // No screen is shown if the summary has no participants or the contact control returns
            // no contact for the id.
            if (contactId != null && (selectedContact = (Buddy) XmsControl.requireInstance().client.getContactControl().getContact(contactId)) != null) {
                ConversationScreen chatScreen = new ConversationScreen(selectedContact);
                Ui.getInstance();
                // The cast throws ClassCastException if this list sits on a form that is not a
                // ChatScreen.
                Ui.show(chatScreen, (ChatScreen) this.getForm());
            }
        }

    }
}
