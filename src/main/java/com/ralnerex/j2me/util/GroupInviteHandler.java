/*
 * Handles group chat events where a participant left or joined, or a new group conversation began,
 * by rewriting the group's stored description. It finds the group through the chat control's queue
 * and then the matching contact entry. When that entry exists and is not deleted, it sets the
 * description to a list of member names, or to an empty-group text, and persists it. All other
 * events are ignored.
 */
package com.ralnerex.j2me.util;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.message.GroupChatEvent;
import app.message.ChatEventType;
import app.messaging.MessageQueue;
import resources.Strings;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.GroupChat;
import event.ChatEvent;
import ping.PingClient;
import ping.contact.PingContactControl;

import com.ralnerex.j2me.xms.XmsControl;

import java.util.Vector;

public final class GroupInviteHandler implements EpnsListener {
	
	public void onChunk(ChatEvent event) {
		if (event instanceof GroupChatEvent) {
			GroupChatEvent groupEvent = (GroupChatEvent) event;
			if (groupEvent.getSource() == ChatEventType.GROUP_PARTICIPANT_LEFT || groupEvent.getSource() == ChatEventType.GROUP_PARTICIPANT_JOINED
					|| groupEvent.getSource() == ChatEventType.GROUP_NEW_CONVERSATION) {
				
				PingClient client = XmsControl.requireInstance().client;
				// Localized pieces for the description: the word joining names, a template for the
				// count of further members, and the text for a group with no resolved members.
				String mentionOtherWord = Strings.getInstance().getText("and", "x");
				String groupDefaultMentionTpl = Strings.getInstance().getText("certainAmountMore", "x");
				String emptyGroupTpl = Strings.getInstance().getText("groupConversationEmpty", "x");

				MessageQueue groupQueue = (MessageQueue) client.getChatControl().getServiceFactory();
				GroupChat group = groupQueue.lookup(groupEvent.getGroupName());
				if (group != null) {
					PingContactControl contactControl = (PingContactControl) client.getContactControl();
					Buddy groupInfo = contactControl.getBuddy(group.getGroupId());
					
					if (groupInfo != null && !groupInfo.isDeleted()) {
						Vector contacts = EpnsCommunicator.resolveContacts(client, contactControl, group.getContacts());
						if (contacts.size() > 0) {
							StringBuffer sb = new StringBuffer();
							// The limit 3 is passed along with the joining word and template; how
							// names past the limit are summarized is left to appendNames.
							EpnsCommunicator.appendNames(contacts, sb, mentionOtherWord, groupDefaultMentionTpl, 3);
							groupInfo.set(BuddyField.DESCRIPTION, sb.toString());
						} else {
							groupInfo.set(BuddyField.DESCRIPTION, emptyGroupTpl);
						}
						// Persisting stores the new description rather than only changing the
						// in-memory entry.
						contactControl.putContactPersist(groupInfo);
					}
				}
			}
		}
	}

}
