package javax.microedition.pim;

/**
 * Stand-in for JSR-75's javax.microedition.pim.ContactList.
 */
public interface ContactList extends PIMList {
}
