/*
 * Creates a new group chat from chosen contacts. After split sorts them, onLists sends a
 * create-group request when at least two contacts are ready, and keeps the rest in contacts. The
 * request passes a formatted participant list, an empty string and the contacts' names. onChunk
 * accepts only events for the returned request id. A new-conversation event finishes with the
 * group, and a creation-failure event reports the server's message. onSync reports a try-again
 * failure.
 */
package app.group;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.message.ChatEventType;
import app.message.GroupChatEvent;

import event.ChatEvent;

import resources.Strings;

import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ProtocolException;

import chat2.GroupChat;

import ping.contact.PingChatControl;

import java.util.Vector;

public final class CreateGroupController extends GroupController {
    private final EpnsListener view;
    private String pendingRequestId;

    public CreateGroupController(PingChatControl pingChatControl, EpnsListener eventListener) {
        super(pingChatControl, eventListener);
        this.view = eventListener;
    }

    public final void begin(Vector contacts) {
        startTimer();
        split(contacts);
    }

    public final void onLists(Vector existingContacts, Vector newContacts) {
        this.contacts = newContacts;
        // With fewer than two ready contacts, no request is sent and error 2 or 3 is raised
        // instead.
        if (existingContacts.size() >= 2) {
            // The chat control comes from the global client instance, not from xmsService. The
            // returned id is what onChunk matches events against.
            pendingRequestId = ((PingChatControl) XmsControl.requireInstance().client.getChatControl()).createGroup(EpnsCommunicator.buildParticipantList(EpnsCommunicator.getFormattedNames(existingContacts), true), "", EpnsCommunicator.getNames(existingContacts));
            return;
        }
        if (contacts.size() > 0) {
            onError(null, 2, pendingRequestId);
        } else {
            onError(null, 3, pendingRequestId);
        }
    }

    protected final void onMessage(GroupChat groupChat) {
        super.onMessage(groupChat);
        // Gives the view the created group together with the contacts left out of it.
        view.onTopicItems(groupChat, contacts);
    }

    protected final void onError(GroupChatEvent groupChatEvent, int errorType, String message) {
        super.onError(groupChatEvent, errorType, message);
        String errorMessage;
        switch (errorType) {
            case 1:
                view.onTag(Strings.getInstance().get("groupCreationFailed", "Group creation failed, please try again later"));
                return;
            case 4:
                errorMessage = Strings.getInstance().get("groupCreationFailed", "Group creation failed");
                // groupChatEvent is non-null here, because only onChunk raises error 4. A
                // ProtocolException payload adds its message on a new line.
                if (groupChatEvent.getData() instanceof ProtocolException) {
                    ProtocolException error = (ProtocolException) groupChatEvent.getData();
                    errorMessage = new StringBuffer().append(errorMessage).append("\n").append(error.getMessage()).toString();
                }
                view.onTag(errorMessage);
                break;
            default:
                break;
        }
    }

    public final void onChunk(ChatEvent chatEvent) {
        Object obj = chatEvent.getSource();
        if (chatEvent instanceof GroupChatEvent) {
            GroupChatEvent groupChatEvent = (GroupChatEvent) chatEvent;
            if (GroupController.matchesGroup(groupChatEvent, pendingRequestId)) {
                // Event sources are compared by reference, so they must be the shared
                // ChatEventType constants.
                if (obj == ChatEventType.GROUP_NEW_CONVERSATION) {
                    // Takes the group from the event's data, or looks it up on the client by the
                    // event's group name when the data is null.
                    onMessage(chatEvent.getData() == null ? EpnsCommunicator.findGroupChat(XmsControl.requireInstance().client, groupChatEvent.getGroupName()) : (GroupChat) chatEvent.getData());
                } else if (obj == ChatEventType.GROUP_CREATION_FAIL) {
                    onError(groupChatEvent, 4, pendingRequestId);
                }
            }
        }
    }

    public final void onSync() {
        onError(null, 1, pendingRequestId);
    }
}
