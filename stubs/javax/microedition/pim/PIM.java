/*
 * Rereads the phone book file on each openPIMList call, giving a fresh list whose entries keep
 * their field values in file order.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIM: the phone book is the plain text file named by the system property
 * xms.phonebook (default stubs/phonebook.txt, relative to the project dir). Each contact starts with a line "FN:name",
 * followed by any number of "TEL:number" and "EMAIL:address" lines; blank lines and lines starting with # are skipped.
 */
public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM();
    }

    /**
     * The mode argument is ignored here; JSR-75 rejects an invalid mode with
     * IllegalArgumentException.
     */
    public PIMList openPIMList(int type, int mode) throws PIMException {
        if (type != CONTACT_LIST) {
            throw new PIMException("only the contact list is supported");
        }
        String path = System.getProperty("xms.phonebook", "stubs/phonebook.txt");
        PhoneBook book = new PhoneBook();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            Entry entry = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int colon = line.indexOf(':');
                String key = colon < 0 || line.startsWith("#") ? "" : line.substring(0, colon).trim();
                int field = key.equals("FN") ? Contact.FORMATTED_NAME : key.equals("TEL") ? Contact.TEL
                        : key.equals("EMAIL") ? Contact.EMAIL : -1;
                if (field == Contact.FORMATTED_NAME) {
                    entry = new Entry();
                    book.contacts.addElement(entry);
                }
                if (entry != null && field >= 0) {
                    entry.add(field, line.substring(colon + 1).trim());
                }
            }
            in.close();
        } catch (IOException e) {
            throw new PIMException("cannot read the phone book " + path + ": " + e);
        }
        return book;
    }

    static final class PhoneBook implements ContactList {
        final Vector contacts = new Vector();

        public Enumeration items() {
            return contacts.elements();
        }

        public boolean isSupportedField(int field) {
            return field == Contact.FORMATTED_NAME || field == Contact.TEL || field == Contact.EMAIL;
        }

        /**
         * Empty here; in JSR-75 a closed list refuses later calls with PIMException.
         */
        public void close() {
        }
    }

    static final class Entry implements Contact {
        private final Hashtable fields = new Hashtable();

        void add(int field, String value) {
            Vector values = (Vector) fields.get(new Integer(field));
            if (values == null) {
                fields.put(new Integer(field), values = new Vector());
            }
            values.addElement(value);
        }

        public int countValues(int field) {
            Vector values = (Vector) fields.get(new Integer(field));
            return values == null ? 0 : values.size();
        }

        public String getString(int field, int index) {
            return (String) ((Vector) fields.get(new Integer(field))).elementAt(index);
        }
    }
}
