package model;

import com.ralnerex.sdk.JsonParser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ContactModel is responsible for persisting and loading contacts.
 *
 */
public abstract class ContactModel {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ContactModel instance;

    /**
     * Gets an instance of ContactModel.
     */
    public static final synchronized ContactModel getInstance() {
        if (instance == null) {
            instance = JsonParser.getServiceFactory(
                    "com.ralnerex.sdk.ServiceFactoryImpl").getSettings();
        }
        return instance;

    }

    /**
     * Tells the model that the stored contacts have changed.
     * 
     * @param persistent
     *            <code>false</code> to also remove the stored contacts right
     *            away, <code>true</code> to keep them until the next save
     */
    public abstract void setDirty(boolean persistent);

    /**
     * Removes all contacts stored in a storage.
     *
     */
    public void clearContacts() {}

    /**
     * Gets all the contacts stored in a storage.
     * 
     * @return a contact <code>Enumeration</code>
     */
    public abstract Enumeration getContacts();

    /**
     * Saves contacts into a Storage.
     * 
     * @param contacts
     *            a contact <code>Vector</code>
     */
    public abstract void saveContacts(final Vector contacts);
}
