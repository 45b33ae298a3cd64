package app.list;

import java.util.Vector;

/** A pure container class: a group's title, the contacts listed for it
 * and the total number of its contacts. */
public final class ContactGroup {
    public final String title;
    final Vector items;
    /**
     * Counts every contact of the group, while items may hold fewer when a per-group limit cut the
     * list short.
     */
    public final int total;
    public ContactGroup(String title, Vector items, int total) {
        this.title = title;
        this.items = items;
        this.total = total;
    }
}
