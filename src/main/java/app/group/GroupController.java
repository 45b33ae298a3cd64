/*
 * Holds the flow shared by the group controllers. startTimer registers with the chat service and
 * arms a 30 second timeout. split sorts the chosen buddies through a GroupLoadTracker into
 * existing, pending and new lists, and the subclass's onLists sends the request. onMessage,
 * onError and onSync each end in finish, which releases the tracker, unregisters this listener and
 * cancels the timer. The subclasses call super before updating their views. For error 1 it shows a
 * dialog, for 2 it hands the leftover contacts to the listener, and for 3 it asks for more
 * participants.
 */
package app.group;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.message.GroupChatEvent;

import event.ChatEvent;

import resources.Strings;

import com.ralnerex.j2me.xms.TimerHolder;
import com.ralnerex.j2me.xms.ListenerTimeoutTask;
import com.ralnerex.j2me.xms.XmsControl;

import chat2.Buddy;
import chat2.GroupChat;

import ping.contact.PingChatControl;
import ping.contact.PingContactControl;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

public class GroupController implements EpnsListener {
    protected final PingChatControl xmsService;
    /**
     * The contacts not included in the request; subclasses set it in onLists and it is handed on
     * for error 2.
     */
    protected Vector contacts;
    private final EpnsListener listener;
    private TimerHolder timeout;
    private GroupLoadTracker loadTracker;

    public GroupController(PingChatControl xmsService, EpnsListener eventListener) {
        this.listener = eventListener;
        this.xmsService = xmsService;
        this.timeout = new TimerHolder(this);
    }

    // Registers for events and (re)starts the 30 second request timeout.
    protected final void startTimer() {
        xmsService.addListener(this);
        // Cancelling first means a repeated call does not leave an older timer running.
        timeout.cancelAll();
        timeout.timer = new Timer();
        timeout.task = new ListenerTimeoutTask(timeout);
        timeout.timer.schedule(timeout.task, 30000L);
    }

    private void finish() {
        if (loadTracker != null) {
            // Null when finish runs before split has created a tracker.
            loadTracker.release();
        }
        xmsService.removeListener(this);
        timeout.cancelAll();
    }

    protected final void split(Vector buddies) {
        XmsControl xmsControl = XmsControl.requireInstance();
        PingContactControl contactControl = (PingContactControl) xmsControl.client.getContactControl();
        this.loadTracker = new GroupLoadTracker(buddies, this, contactControl);
        Enumeration en = loadTracker.contacts.elements();
        while (en.hasMoreElements()) {
            Buddy contact;
            // Auto-added buddies go straight to the existing list. Buddies that refreshContact
            // accepts wait in pending until the tracker hears their update, and the rest count as
            // new.
            if (EpnsCommunicator.isAutoAdded(contact = (Buddy) en.nextElement())) {
                loadTracker.existingContacts.addElement(contact);
            } else if (loadTracker.contactControl.refreshContact(contact)) {
                loadTracker.pending.addElement(contact);
            } else {
                loadTracker.newContacts.addElement(contact);
            }
        }
        // When nothing is pending, this calls onLists at once, still inside begin.
        loadTracker.checkDone();
    }

    public void onLists(Vector existingContacts, Vector newContacts) {
    }

    protected void onMessage(GroupChat groupChat) {
        finish();
    }

    protected void onError(GroupChatEvent groupChatEvent, int errorType, String message) {
        finish();
        switch (errorType) {
            case 1:
                XmsControl.requireInstance().errorHandler.showErrorDialog(message, false);
                return;
            case 2:
                listener.onItems(contacts);
                break;
            case 3:
                listener.onTag(Strings.getInstance().get("addMoreParticipants", "Please add participants to start group conversation"));
                return;
            default:
                break;
        }
    }

    public void onChunk(ChatEvent chatEvent) {
    }

    protected static boolean matchesGroup(GroupChatEvent groupChatEvent, String groupId) {
        // A null groupId never matches; an event without a group id throws NullPointerException.
        return groupChatEvent.getGroupId().equals(groupId);
    }

    public void onSync() {
        finish();
    }
}
