/*
 * Adds chosen contacts to an existing group chat. begin arms the timeout and sorts the contacts
 * through split. onLists then sends one add-participants request for the contacts already usable,
 * keeps the rest in contacts and records the request id. onChunk checks group events against that
 * id and reports success or failure, and onSync reports a try-again failure. Every outcome first
 * passes through GroupController, which unregisters this listener and cancels the timer.
 */
package app.group;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.message.ChatEventType;
import app.message.GroupChatEvent;

import event.ChatEvent;

import resources.Strings;

import com.ralnerex.sdk.ProtocolException;

import chat2.GroupChat;

import ping.contact.PingChatControl;

import java.util.Vector;

public final class AddMembersController extends GroupController {
    private final EpnsListener view;
    private final GroupChat group;
    private String pendingRequestId;

    public AddMembersController(PingChatControl pingChatControl, EpnsListener eventListener, GroupChat groupChat) {
        super(pingChatControl, eventListener);
        this.view = eventListener;
        this.group = groupChat;
    }

    public final void begin(Vector contacts) {
        startTimer();
        split(contacts);
    }

    public final void onLists(Vector existingContacts, Vector newContacts) {
        this.contacts = newContacts;
        // Requires more ready contacts than the group's contact count minus one; a group listing 3
        // contacts needs at least 3.
        if (existingContacts.size() > group.getContacts().size() - 1) {
            pendingRequestId = xmsService.addGroupParticipants(group.getGroupId(), EpnsCommunicator.getNames(existingContacts));
            return;
        }
        if (contacts.size() > 0) {
            // No request was sent, so pendingRequestId may still be null. Errors 2 and 3 are
            // handled only by the base class and fall to the default case below.
            onError(null, 2, pendingRequestId);
        } else {
            onError(null, 3, pendingRequestId);
        }
    }

    protected final void onMessage(GroupChat groupChat) {
        super.onMessage(groupChat);
        // The view receives the contacts that were left out of the request, after super has
        // cleaned up.
        view.onGroups(contacts);
    }

    public final void onChunk(ChatEvent chatEvent) {
        Object obj = chatEvent.getSource();
        if (chatEvent instanceof GroupChatEvent) {
            GroupChatEvent groupChatEvent = (GroupChatEvent) chatEvent;
            if (GroupController.matchesGroup(groupChatEvent, pendingRequestId)) {
                if (ChatEventType.ACTION_ADD_PARTICIPANTS_OK.equals(chatEvent.getSource())) {
                    onMessage(group);
                } else if (ChatEventType.ACTION_ADD_PARTICIPANTS_FAIL.equals(obj)) {
                    onError(groupChatEvent, 4, pendingRequestId);
                }
            }
        }
    }

    /**
     * Error 4 comes only from onChunk, so groupChatEvent is non-null in that case; errors 1 to 3
     * pass a null event.
     */
    protected final void onError(GroupChatEvent groupChatEvent, int errorType, String message) {
        super.onError(groupChatEvent, errorType, message);
        String errorMessage;
        switch (errorType) {
            case 1:
                view.onTag(Strings.getInstance().get("addingParticipantsToGroupFailed", "Adding participants failed, please try again later"));
                return;
            case 4:
                errorMessage = Strings.getInstance().get("addingParticipantsToGroupFailed", "Adding participants failed");
                if (groupChatEvent.getData() instanceof ProtocolException) {
                    ProtocolException error = (ProtocolException) groupChatEvent.getData();
                    // When the event carries a ProtocolException, its message is appended on a new
                    // line after the localized text.
                    errorMessage = new StringBuffer().append(errorMessage).append("\n").append(error.getMessage()).toString();
                }
                view.onTag(errorMessage);
                break;
            default:
                break;
        }
    }

    public final void onSync() {
        // Error 1 makes the base class show its error dialog, and this class then posts the
        // try-again text.
        onError(null, 1, pendingRequestId);
    }
}
