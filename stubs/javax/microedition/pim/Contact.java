package javax.microedition.pim;

/**
 * Stand-in for JSR-75's javax.microedition.pim.Contact, with the standard field ids.
 */
public interface Contact extends PIMItem {
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int TEL = 115;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
}
