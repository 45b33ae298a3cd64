package javax.microedition.pim;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIMItem: the values of a field, by field id.
 */
public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);
}
