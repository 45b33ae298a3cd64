/*
 * Flattens the roster's contact groups into one indexed list. reload rebuilds groups, count and
 * hasMore under the model's lock. getSize and getValue then map a flat index to a contact, adding
 * a trailing null row when a per-group limit has cut contacts off. A reset rebuilds and notifies
 * listeners, while contact events only tick the refresh scheduler.
 */
package app.list;

import com.ralnerex.j2me.util.RefreshScheduler;
import com.ralnerex.j2me.xms.XmsControl;

import chat.Contact;
import chat.ContactGroupNode;
import chat2.Buddy;
import chat2.BuddyGrouper;
import event.ContactEvent;

import java.util.Vector;

/** The adapter for contact lists. */
public final class ContactListModel extends ObservableListModel {
    private final Vector groups = new Vector();
    private final RefreshScheduler refreshScheduler = new RefreshScheduler("ContactListAdapter", this);
    /**
     * A negative value means no cap on the contacts kept per group.
     */
    private int perGroupLimit = -1;
    private int count = 0;
    private boolean hasMore = false;


    public ContactListModel() {
        this.reload();
    }

    private void reload() {
        Vector roster = XmsControl.requireInstance()
        .client.getContactControl().getContacts().getChildNodes();

        synchronized (this) {
            this.count = 0;
            this.groups.removeAllElements();
            this.hasMore = false;

            for (int i = 0; i < roster.size(); i++) {
                ContactGroupNode group = (ContactGroupNode) roster.elementAt(i);
                // Once a group has been cut by the limit, all later groups are skipped.
                if (this.hasMore) {
                    break;
                }

                // Only groups whose user data is Boolean false are listed.
                if (!((Boolean)group.getUserData()).booleanValue()) {
                    Vector input = group.getOwnContacts();
                    Vector list = new Vector();
                    int total = 0;

                    for (int k = 0; k < input.size(); k++) {
                        Buddy contact;
                        if ((contact = ((Buddy) input.elementAt(k))).isContact()) {
                            // Recomputed for each contact: with a limit of 2, a group of five
                            // contacts keeps two in list, adds two to count, and ends with total 5
                            // and hasMore true.
                            this.hasMore = this.perGroupLimit >= 0
                            && list.size() >= this.perGroupLimit;

                            total++;
                            if (!this.hasMore) {
                                this.count++;
                                list.addElement(contact);
                            }
                        }
                    }

                    String label;
                    if (group.getParent().getObserver() instanceof BuddyGrouper) {
                        label = ((Boolean)group.getUserData()).booleanValue() ? "Suggested" : "Contacts";
                    } else {
                        label = group.getUserData().toString();
                    }

                    this.groups.addElement(
                            new ContactGroup(label, list, total));
                }
            }
        }
    }


    public final synchronized int getSize() {
        if (this.count == 0) {
            return 0;
        } else {
            int size = this.count;
            if (this.hasMore) {
                size++;
            }
            return size;
        }
    }

    public final Object getValue(int index) {
        // The last row is the placeholder for cut-off contacts and has no value.
        if (this.hasMore && index == this.getSize() - 1) {
            return null;
        }

        int position = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            ContactGroup group = (ContactGroup) this.groups.elementAt(i);
            // Offsets advance by each group's total, so totals 3 and 4 map index 5 to item 2 of
            // the second group.
            if (position + group.total > index) {
                return ((ContactGroup) this.groups.elementAt(i))
                        .items.elementAt(index - position);
            }
            position += group.total;
        }

        return null;
    }

    /**
     * Returns 2 for anything that is neither a Contact nor a ContactGroup, including the null
     * placeholder row.
     */
    public static int getItemType(Object item) {
        if (item instanceof Contact) {
            return 0;
        } else if (item instanceof ContactGroup) {
            return 1;
        } else {
            return 2;
        }
    }


    public final void onRequest(ContactEvent event) {
        this.refreshScheduler.tick();
    }

    public final void onReset() {
        this.reload();
        this.notifyDataChanged();
    }
}
