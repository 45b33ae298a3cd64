/*
 * UI-thread task that applies one chat event to a conversation screen, dispatching on the event's
 * source. When sending slows or resumes it swaps the send area's header placeholder and
 * notification bar. A send failure only logs an analytics event, a message update is passed to the
 * message list, and group events refresh the screen's group when it matches the shown contact.
 */
package app.screens;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import event.ChatEvent;
import event.ChatMessageAction;
import app.message.GroupChatEvent;
import app.message.ChatEventType;
import chat2.GroupChat;
import com.ralnerex.j2me.xms.XmsControl;
import logging.AnalyticsLogger;

final class MessageEventAction implements Runnable {
    private final ChatEvent event;
    private final ConversationScreen screen;

    MessageEventAction(ConversationScreen screen, ChatEvent event) {
        this.screen = screen;
        this.event = event;
    }

    public final void run() {
        EpnsListener action;
        if ((action = this.event.getSource()) == ChatEventType.MESSAGE_SENDING_SLOWED) {
            // When sending slows, headerItem and notificationBar go to addFieldToForm with the
            // plain animation; when it resumes they are passed in the opposite order with the bold
            // one.
            this.screen.addFieldToForm(ConversationScreen.getSendArea(this.screen),
                    ConversationScreen.getHeaderItem(this.screen),
                    ConversationScreen.getNotificationBar(this.screen),
                    ConversationScreen.getPlainStyle());
            return;
        }
        if (action == ChatEventType.MESSAGE_SENDING_RESUMED) {
            this.screen.addFieldToForm(ConversationScreen.getSendArea(this.screen),
                    ConversationScreen.getNotificationBar(this.screen),
                    ConversationScreen.getHeaderItem(this.screen),
                    ConversationScreen.getBoldStyle());
            return;
        }
        if (action == ChatEventType.SEND_MESSAGE_FAIL) {
            AnalyticsLogger.getInstance().onBody("EVENT_MESSAGE_SENDING_FAILED");
            return;
        }
        if (action == ChatMessageAction.chatMessageUpdated) {
            ConversationScreen.getMessageList(this.screen).onConnected();
            return;
        }
        if (action == ChatEventType.GROUP_NEW_CONVERSATION ||
                action == ChatEventType.GROUP_PARTICIPANT_JOINED ||
                action == ChatEventType.GROUP_PARTICIPANT_LEFT) {
            // Uses the GroupChat carried as event data; with none, the group is looked up by the
            // event's group name, which needs the event to be a GroupChatEvent.
            GroupChat groupChat = this.event.getData() == null ?
                    EpnsCommunicator.findGroupChat(XmsControl.requireInstance().
                            client, ((GroupChatEvent) this.event).getGroupName()) : (GroupChat) this.event.getData();
            // Only a group conversation whose key equals the group id is updated; the screen then
            // stores the group and refreshes its top bar and input state.
            if (ConversationScreen.getContact(this.screen).isGroup() &&
                    groupChat.getGroupId().equals(ConversationScreen.getContact(this.screen).getKey())) {
                ConversationScreen.setGroup(this.screen, groupChat);
                ConversationScreen.refreshAndCheck(this.screen);
            }
        }
    }
}
