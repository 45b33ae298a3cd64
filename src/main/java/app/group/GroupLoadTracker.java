/*
 * Waits for contact refreshes before the group request is built. It registers with the contact
 * control when constructed. Each contact update moves a pending buddy into existingContacts if
 * auto-added, or newContacts otherwise. Once nothing is pending, it unregisters and hands both
 * lists to its listener's onLists.
 */
package app.group;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import event.ContactAction;
import event.ContactEvent;

import chat2.Buddy;

import ping.contact.PingContactControl;

import java.util.Vector;

public final class GroupLoadTracker implements EpnsListener {
    private final EpnsListener listener;
    final Vector contacts;
    final Vector existingContacts = new Vector();
    final Vector newContacts = new Vector();
    final PingContactControl contactControl;
    final Vector pending;

    public GroupLoadTracker(Vector contacts, EpnsListener listener, PingContactControl contactControl) {
        this.listener = listener;
        this.contacts = contacts;
        this.contactControl = contactControl;
        this.contactControl.addListener(this);
        this.pending = new Vector();
    }

    final void checkDone() {
        if (pending.size() == 0) {
            // Releasing before the callback stops later contact updates from reaching this
            // tracker.
            release();
            listener.onLists(existingContacts, newContacts);
        }
    }

    public final void release() {
        contactControl.removeListener(this);
    }

    public final void onRequest(ContactEvent contactEvent) {
        if (contactEvent.getSource() == ContactAction.contactUpdate) {
            String contactName = EpnsCommunicator.getContactId(contactEvent);
            Buddy contact = (Buddy) contactControl.getContact(contactName);
            if (pending.contains(contact)) {
                pending.removeElement(contact);
                if (EpnsCommunicator.isAutoAdded(contact)) {
                    existingContacts.addElement(contact);
                } else {
                    newContacts.addElement(contact);
                }
            }
            // Runs after any contact update, not only after pending ones, so the arrival of the
            // last pending buddy triggers onLists.
            checkDone();
        }
    }
}
