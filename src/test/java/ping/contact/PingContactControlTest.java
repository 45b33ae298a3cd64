/*
 * Checks how PingContactControl builds its contact tree. Contacts are split into a group whose
 * user data is FALSE, listed first, and a group with TRUE for suggested contacts. Each group is
 * ordered by name, then by id. The setup points user.home at a temporary folder and creates the
 * "test" persistence helper before any contact is stored. keys() turns a group into its contact
 * keys, space-separated, for a compact comparison.
 */
package ping.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import chat.ContactGroupNode;
import chat.ContactProperty;
import chat2.Buddy;
import chat2.BuddyField;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import persistence.PersistenceHelperFactory;

public class PingContactControlTest {

    private static String home;

    @BeforeClass
    public static void startDevice() throws Exception {
        org.microemu.app.Headless.main(new String[0]);
        // stored contacts go to the JSR-75 root under user.home: keep them apart
        home = System.setProperty("user.home", java.nio.file.Files.createTempDirectory("xms").toString());
        PersistenceHelperFactory.createPersistenceHelper("test");
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", home);
    }

    @Test
    public void groupsContactsBeforeSuggestedOnesEachSortedByNameThenId() {
        PingContactControl control = new PingContactControl();
        control.putContact(buddy("u1", "bob", false));
        control.putContact(buddy("u4", "alice", false));
        // u3 is suggested, so it goes to the second group.
        control.putContact(buddy("u3", "Carol", true));
        control.putContact(buddy("u2", "Alice", false));

        Vector groups = control.getContacts().getChildNodes();
        assertEquals(2, groups.size());
        assertEquals(Boolean.FALSE, ((ContactGroupNode) groups.elementAt(0)).getUserData());
        // Alice (u2) comes before alice (u4), which comes before bob (u1).
        assertEquals("u2 u4 u1", keys((ContactGroupNode) groups.elementAt(0)));
        assertEquals(Boolean.TRUE, ((ContactGroupNode) groups.elementAt(1)).getUserData());
        assertEquals("u3", keys((ContactGroupNode) groups.elementAt(1)));

        // a contact that comes again as suggested moves to the other group
        control.putContact(buddy("u1", "bob", true));
        // Putting an existing id again moves that contact: u1 leaves the first group and sorts
        // into the second.
        assertEquals("u2 u4", keys((ContactGroupNode) groups.elementAt(0)));
        // bob sorts before Carol, so names are not compared by raw character codes, where C would
        // come first. Alice and alice tie the same way, and their ids u2 and u4 decide the order.
        assertEquals("u1 u3", keys((ContactGroupNode) groups.elementAt(1)));
    }

    @Test
    public void aContactWithNoNameIsListedFirstAndItsNameIsNull() {
        PingContactControl control = new PingContactControl();
        control.putContact(buddy("u1", "bob", false));
        // A null display name sorts before any name, and getNameForId then returns null.
        control.putContact(buddy("u2", null, false));

        assertEquals("u2 u1", keys((ContactGroupNode) control.getContacts().getChildNodes().elementAt(0)));
        assertNull(control.getNameForId("u2"));
    }

    private static Buddy buddy(String id, String name, boolean suggested) {
        Buddy buddy = new Buddy(suggested);
        buddy.set(BuddyField.userId, id);
        buddy.set(ContactProperty.displayName, name);
        return buddy;
    }

    /**
     * Joins the keys of the group's own contacts with single spaces, so an empty group gives "".
     */
    private static String keys(ContactGroupNode node) {
        StringBuffer keys = new StringBuffer();
        Vector contacts = node.getOwnContacts();
        for (int i = 0; i < contacts.size(); i++) {
            keys.append(i > 0 ? " " : "").append(((Buddy) contacts.elementAt(i)).getKey());
        }
        return keys.toString();
    }
}
