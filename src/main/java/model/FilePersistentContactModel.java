package model;

import app.common.EpnsListener;

import app.util.Logger;

import java.util.Enumeration;
import java.util.Vector;

import persistence.PersistenceStore;
import persistence.JsonMapSerializer;
import persistence.PersistenceHelperFactory;

/**
 * 
 * This implementation of ContactModel is responsible for persisting contacts
 * into a file.
 * 
 */
public final class FilePersistentContactModel extends ContactModel {

    /**
     * Storage key for the contacts; changing it leaves contacts saved under the old key unread.
     */
    private static final String CONTACTS_FILENAME = "com.ralnerex.sdk.model.persist.PersistentContactControl.CONTACTS";
    
    private final EpnsListener storage;
    private final PersistenceStore serializer;
    /**
     * dirty: saveContacts writes only when set. deleted: the file is known to be absent, so
     * invalidate skips a repeated removeEntry.
     */
    private volatile boolean dirty;
    private volatile boolean deleted;
    
    /**
     * Creates a new instance using the given serializer.
     */
    public FilePersistentContactModel(PersistenceStore serializer) {
        super();
        this.serializer = serializer;
        storage = PersistenceHelperFactory.getPersistenceHelper();
    }

    @Override
    public final void setDirty(boolean persistent) {
        invalidate(persistent);
    }
    
    /**
     * Clears the contact file.
     */
    public final void clearContacts() {
        invalidate(false);
    }

    /**
     * Loads the contacts from the file and creates an enumeration of contacts.
     * If no contacts could be loaded <code>null</code> is returned.
     * 
     * @return Enumeration of Contacts
     */
    public final Enumeration getContacts() {
        final Vector c;
        if ((c = loadContacts()) != null) {
            return c.elements();
        }
        return null;
    }

    /**
     * Loads contacts previously stored in a storage into a <code>Vector</code>.
     *
     * @return contacts vector or <code>null</code> if it couldn't be loaded
     */
    private Vector loadContacts() {
        // Reset before reading; it becomes true only when no file exists.
        deleted = false;
        try {
            final byte[] bb = storage.readBytes(CONTACTS_FILENAME);
            if (bb == null) {
                Logger.logDebug("FilePersistentContactModel", "No contacts file available");
                deleted = true;
                return null;
            }
            storage.getPrefs();
            Vector vv = JsonMapSerializer.deserialize(bb);
            // An empty list is reported like a missing file, but deleted stays false, so a later
            // invalidate(false) still removes the file.
            if (vv == null || vv.size() == 0) {
                Logger.logDebug("FilePersistentContactModel", "No contacts in contacts file");
                vv = null;
            }
            return vv;
        } catch (Exception ex) {
            Logger.logException("FilePersistentContactModel", "Could not load contacts from file: " + ex, ex);
        }
        return null;
    }
    
    /**
     * Saves contacts into a Storage.
     *
     * @param v <code>Vector</code> of <code>Contact</code>'s
     */
    public final void saveContacts(final Vector v) {
        // A no-op unless setDirty or clearContacts ran since the last save. dirty is cleared
        // before writing, so a failed serialization is not retried until the next invalidation.
        if (dirty) {
            Logger.logDebug("FilePersistentContactModel", "Writing contacts to file");
            dirty = false;
            storage.getPrefs();
            final byte[] bb = JsonMapSerializer.serialize(v);
            if (bb != null) {
                storage.writeBytes(CONTACTS_FILENAME, bb);
                deleted = false;
            }
        }
    }
    
    /**
     * persistent=true keeps the file. false removes it only once: a second clearContacts skips
     * removeEntry.
     */
    private void invalidate(boolean persistent) {
        dirty = true;
        if (!deleted && !persistent) {            
            storage.removeEntry(CONTACTS_FILENAME);
            deleted = true;
        }
    }
}
