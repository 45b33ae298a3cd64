/*
 * Keeps the client's contact list in the inherited sorted list, which a BuddyGrouper observes, and
 * mirrors it into the persistent ContactModel. Server actions keep it in sync, and their replies
 * go to the listener classes in this package. isContactsUpToDate loads persisted contacts once and
 * uses a saved timestamp and a saved mapper-field hash to decide whether a server retrieve is
 * needed; RetrieveContactsListener marks the list loaded and saves both values. retrieveLock
 * guards contactsLoaded between the load check and that reply. Both put methods go through
 * storeContact, which updates displayNames and processedKeys and queues store tasks that run
 * before one batch event fires.
 */
package ping.contact;

import app.chat.ContactControl;
import app.common.EpnsCommunicator;
import app.contact.ContactMapper;
import app.util.BufferedTaskQueue;
import app.util.Logger;
import chat.Contact;
import chat.ContactProperty;
import chat.PropertyHolder;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.BuddyGrouper;
import chat2.ClientProperty;
import chat2.ContactNameComparator;
import chat2.NearbyBuddy;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.Sdk;
import event.ContactAction;
import event.ContactEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import model.ContactModel;
import ping.XmsApiVersion;
import ping.XmsCommand;

public final class PingContactControl extends ContactControl {
    /**
     * Each pair holds the failure action at index 0 and the success action at index 1;
     * UndeleteContactListener fires actions[0] on failure and actions[1] on success, so the order
     * must stay.
     */
    private static final ContactAction[] ACCEPT = { ContactAction.contactAcceptFailed, ContactAction.contactAcceptOk };
    private static final ContactAction[] BLOCK = { ContactAction.contactBlockFailed, ContactAction.contactBlockOk };
    private static final ContactAction[] UNBLOCK = { ContactAction.contactUnblockFailed, ContactAction.contactUnblockOk };
    private static final ContactAction[] DELETE = { ContactAction.contactDeleteFailed, ContactAction.contactDeleteOk };
    private static final ContactAction[] UNDELETE = { ContactAction.contactUndeleteFailed, ContactAction.contactUndeleteOk };
    private static final ContactAction[] CHANGE_DISPLAY_NAME = { ContactAction.changeDisplayNameFailed, ContactAction.changeDisplayNameOk };

    /**
     * Zero-length arrays used only as monitors: retrieveLock guards contactsLoaded and is notified
     * after the load check and after a successful retrieve, and contactLock is held for the second
     * lookup in getBuddy.
     */
    private final byte[] retrieveLock = new byte[0];
    private final byte[] contactLock = new byte[0];

    private final ContactModel contactStore;
    /**
     * Maps contact key to the last display name stored. refreshContacts does not clear it, so
     * getNameForId can still name ids that are no longer in the list.
     */
    private final Hashtable displayNames;
    /**
     * Contact key to the Long time in ms of the last SESSION_INFO request, read and written by
     * refreshContact under this table's own monitor.
     */
    private final Hashtable lastRequestTimes = new Hashtable();
    /**
     * Display names (each mapped to itself) seen on an out-of-sync Buddy; storeContact re-sorts
     * same-name contacts once per name, and getDisplayName then prefers the registered name.
     * refreshContacts clears it.
     */
    private final Hashtable processedKeys = new Hashtable();
    private final Vector ignoredRequests = new Vector();
    private final BufferedTaskQueue taskQueue;
    /**
     * True once persisted contacts were loaded and judged fresh, or once a retrieve succeeded;
     * refreshContacts sets it false. It is volatile because persistContacts reads it without
     * retrieveLock.
     */
    private volatile boolean contactsLoaded = false;

    /**
     * The inherited list may already hold contacts. They are copied out, the list is cleared and
     * given the new comparator and grouper observer, and then each contact is added again so the
     * new pair sorts and groups it.
     */
    public PingContactControl() {
        final ContactNameComparator comparator = new ContactNameComparator(this);
        final BuddyGrouper grouper = new BuddyGrouper(comparator);
        contactStore = ContactModel.getInstance();

        contactGrouper = grouper; contactComparator = comparator;

        final Vector currentContacts = contacts.getContacts();
        contacts.clear(); contacts.setComparator(comparator); contacts.addObserver(grouper);

        for (final Enumeration enumeration = currentContacts.elements(); enumeration.hasMoreElements();)
            contacts.addContact((Contact) enumeration.nextElement());

        displayNames = new Hashtable();
        taskQueue = new BufferedTaskQueue(new QueueDrainListener(this));
    }

    /**
     * Looks the id up once without a lock and, on a miss, again while holding contactLock. An
     * unknown id returns null; a contact that is not a Buddy throws ClassCastException at the
     * cast.
     */
    public final Buddy getBuddy(final String id) {
        Contact contact = getContact(id);

        // retry lookup under lock
        if (contact == null) synchronized(contactLock)
        { contact = getContact(id); }

        return (Buddy) contact;
    }

    /**
     * Searches the server by phone number or PIN plus country code, and LookupUserListener handles
     * the reply. The user's own PIN or phone number fires contactLookupFailedOwnPinOrNumber
     * without sending anything.
     */
    public final void lookupUserByPhone(final String number, final String countryCode) {
        if (number == null || countryCode == null)
            throw new IllegalArgumentException("Phone or PIN(" + number + ") nor country code (" + countryCode + ") must be not null");

        if (!number.equals(connection.session.getProperty("com.ralnerex.xms.USER_PIN")) &&
                !number.equals(connection.session.getProperty("telephoneNumber"))) {

            final Hashtable parameters = new Hashtable();
            parameters.put("e_searchval", number);
            parameters.put("e_countrycode", countryCode);

            final Action lookupAction = new Action(XmsCommand.UNIV_SEARCH, parameters);
            lookupAction.onRequest(new LookupUserListener(this, number));
            connection.sendAction(lookupAction);

        } else this.fireEvent(new ContactEvent(ContactAction.contactLookupFailedOwnPinOrNumber));
    }

    /**
     * Answers from the cache or asks the server. For a cached Buddy that is not a NearbyBuddy: a
     * deleted one is undeleted and reported found, a non-suggested one is reported found, and a
     * suggested one is requested. Any other cached type, or no cached contact, leads to
     * requestContact(false, id).
     */
    public final void addContact(final String id) {
        final Contact cachedContact = this.getContact(id);

        Logger.logDebug("PingContactControl", "Requested contact " + (cachedContact != null ?
                " found: " + cachedContact.dump() : ": " + id));

        // no need to send request if user already in friends list
        if ((cachedContact instanceof Buddy) && !(cachedContact instanceof NearbyBuddy)) {
            if (((Buddy) cachedContact).isDeleted()) {
                // contactLookupOk fires right after the undelete is sent, without waiting for
                // UndeleteContactListener's reply.
                this.undeleteContact(id);
                this.fireEvent(new ContactEvent(ContactAction.contactLookupOk, cachedContact));
            }
            else if (!((Buddy) cachedContact).isSuggested())
                this.fireEvent(new ContactEvent(ContactAction.contactLookupOk, cachedContact));
            else this.requestContact(false, id);
        } else this.requestContact(false, id);
    }

    /**
     * Sends REQUEST_CONTACT for the id and sets type default when force is false.
     * RequestContactListener uses the same flag to choose between lookup and suggestion events.
     */
    private void requestContact(final boolean force, final String id) {
        final Hashtable parameters = new Hashtable();
        parameters.put("e_user", id);

        if (!force) parameters.put("e_type", "default");

        final Action lookupAction = new Action(XmsCommand.REQUEST_CONTACT, parameters);
        lookupAction.onRequest(new RequestContactListener(this, force, id));
        connection.sendAction(lookupAction);
    }

    private void undeleteContact(final String id) {
        final String name = "undeleteContact()";
        final Hashtable parameters = new Hashtable();
        parameters.put("e_user", id);

        XmsApiVersion.initialize();
        final Action undeleteAction = Sdk.createAction(XmsCommand.UNDELETE_CONTACT, parameters);
        // The key is added to the ignore list before sending, so isIgnored is already true for it
        // when the reply arrives.
        this.ignoreRequest(undeleteAction.getKey());
        undeleteAction.onRequest(new UndeleteContactListener(this, name, id, UNDELETE));
        connection.sendAction(undeleteAction);
    }

    public final void putContact(final Contact contact) {
        this.storeContact(contact, false, false);
    }

    public final void putContactPersist(final Contact contact) {
        this.storeContact(contact, false, true);
    }

    /**
     * Shared path for both put methods and the persisted load. With postProcessing true (the load
     * path) no store task is queued; otherwise persistent is passed to the queued tasks. A contact
     * that has a display name must be a Buddy, because it is cast.
     */
    private void storeContact(final Contact contact, final boolean postProcessing, final boolean persistent) {
        final String displayName = (String) contact.get(ContactProperty.displayName);

        if (displayName != null) {
            displayNames.put(contact.getKey(), displayName);

            // Only the first out-of-sync Buddy with a given name triggers the re-sort: if two
            // contacts named Ann arrive out of sync, the first puts Ann into processedKeys and
            // re-adds every Ann in the list, and the second skips this block.
            if (((Buddy) contact).isOutOfSync() && !processedKeys.containsKey(displayName)) {
                processedKeys.put(displayName, displayName);

                synchronized(this) {
                    final Vector sameNameContacts = getContacts().findContacts(ContactProperty.displayName, displayName);
                    for (final Enumeration enumeration = sameNameContacts.elements(); enumeration.hasMoreElements();) {
                        final Contact child = (Contact) enumeration.nextElement();

                        // pretend parent item removed - to reposition it(if conversation will changed) in grouper
                        this.getContacts().removeContact(child); this.getContacts().addContact(child);
                    }
                }
            }
        }

        super.putContact(contact);
        // The inherited put runs first. Then taskQueue, which was built with QueueDrainListener,
        // receives a StoreContactTask together with a StoreContactRetryTask; the drain listener
        // runs the queued tasks before it fires one contactBatchUpdated event.
        if (!postProcessing) taskQueue.enqueueOrDefer(
                new StoreContactTask(this, contact, persistent),
                new StoreContactRetryTask(this, contact, persistent)
        );
    }

    /**
     * A name in processedKeys is replaced by the registered name when that is non-empty. For
     * example, display name Ann with registered name Ann Lee gives Ann Lee, and with an empty
     * registered name it stays Ann. Names never seen out of sync are returned unchanged, and null
     * stays null.
     */
    public final String getDisplayName(final PropertyHolder holder) {
        String name = (String) holder.get(ContactProperty.displayName);

        if (name != null && processedKeys.containsKey(name)) {
            final String displayName = (String) holder.get(ContactProperty.registeredName);
            name = (displayName != null && displayName.length() != 0 ? displayName : name);
        }

        return name;
    }

    /**
     * A null id gives null. A listed contact is named by getDisplayName; otherwise the last name
     * recorded in displayNames is returned, which may also be null.
     */
    public final String getNameForId(final String id) {
        if (id == null) return null;

        final Contact contact = this.getContact(id);

        if (contact != null) return this.getDisplayName(contact);

        return (String) displayNames.get(id);
    }

    /**
     * Keeps the entries whose isContact() is true. Every element is cast to Buddy, so the list
     * must hold only Buddy objects.
     */
    public final Vector getVisibleContacts() {
        final Vector allContacts = getContacts().getContacts();
        final Vector visibleContacts = new Vector();

        for (final Enumeration enumeration = allContacts.elements(); enumeration.hasMoreElements();) {
            final Buddy buddy = (Buddy) enumeration.nextElement();
            if (buddy.isContact()) visibleContacts.addElement(buddy);
        }

        return visibleContacts;
    }

    public final void retrieveContacts(final boolean forced) {
        Logger.logDebug("PingContactControl", "Checking for contacts list update");
        // With forced true, isContactsUpToDate is skipped. Otherwise that check runs first and may
        // load persisted contacts, and the request is sent only if it returns false.
        if (forced || !this.isContactsUpToDate()) {

            if (forced) Logger.logDebug("PingContactControl", "Adding retrieve contacts request to the queue due to force contact list update");
            else Logger.logDebug("PingContactControl", "Adding retrieve contacts request to the queue because contact list was cleared or wasn't saved");

            XmsApiVersion.initialize();
            final Action retrieveAction = Sdk.createAction(XmsCommand.RETRIEVE_CONTACTS, null);
            final String cmrId = retrieveAction.getKey();
            retrieveAction.onRequest(new RetrieveContactsListener(this, cmrId));

            // The list, processedKeys and the store are emptied and contactsLoaded is reset before
            // the request goes out; RetrieveContactsListener sets the flag again on success.
            refreshContacts();
            connection.sendAction(retrieveAction);
        } else Logger.logDebug("PingContactControl", "There is no reason to update contact list");
    }

    public final void refreshContacts() {
        // Taking retrieveLock makes the reset wait for any running isContactsUpToDate to finish.
        synchronized(retrieveLock) { this.contactsLoaded = false; }
        processedKeys.clear(); super.refreshContacts();
        contactStore.clearContacts();

        Logger.logDebug("PingContactControl", "contact list was cleared");
    }

    /**
     * The check runs only while contactsLoaded is false, all under retrieveLock. It puts every
     * persisted contact into the list through storeContact with postProcessing true, then sets
     * contactsLoaded only when the store gave an enumeration and neither age nor field hash
     * requires a retrieve. Waiters are woken either way.
     */
    private boolean isContactsUpToDate() {
        synchronized(retrieveLock) {
            if (!contactsLoaded) {
                // if no contacts in persistent storage, then call contact retrieval
                final Enumeration contacts = contactStore.getContacts();

                int loaded = 0;

                // contacts expire after 15 days
                final boolean timestampExpired = (System.currentTimeMillis() - getLastRetrieveTimestamp()) > 1296000000L;
                // A missing or unparsable saved hash reads as -1, which forces a retrieve unless
                // fieldsHash() also returns -1.
                final boolean persistedPropertiesChanged = (ContactMapper.fieldsHash() != getPersistedPropertiesHash());
                final boolean mustRetrieve = (timestampExpired || persistedPropertiesChanged);

                if (contacts != null) {
                    while (contacts.hasMoreElements()) {
                        final Buddy contact = (Buddy) contacts.nextElement();
                        loaded++;

                        storeContact(contact, true, true);
                        // A group that is not deleted and has no last conversation is passed to
                        // the chat control, which must be a PingChatControl here.
                        if (contact.isGroup() && !contact.isDeleted() && contact.get(BuddyField.lastConversation) == null)
                            ((PingChatControl)connection.chatControl).checkGroupConversationPendings(contact);
                    }

                    Logger.logDebug("PingContactControl", "Loaded " + loaded + " persisted contacts.");
                }

                if (mustRetrieve)
                    Logger.logDebug("PingContactControl", "Contacts must be retrieved! REASON(S): " +
                            (timestampExpired ? "Contact expiration time reached" : "") + "; " +
                            (persistedPropertiesChanged ? "Contacts properties changed " : ""));

                // A null enumeration from the store keeps contactsLoaded false, so
                // retrieveContacts goes on to send a request.
                this.contactsLoaded = (contacts != null && !mustRetrieve);
                this.retrieveLock.notifyAll();

            } else Logger.logDebug("PingContactControl", "Contacts already loaded...");

            return this.contactsLoaded;
        }
    }

    /**
     * Reads the last retrieve time in ms from the session. A blank value gives -1, and a parse
     * failure is logged and also gives -1.
     */
    private long getLastRetrieveTimestamp() {
        long timestamp;

        try {
            final String value = connection.session.getProperty("com.ralnerex.ping.control.PingContactControl.PROPERTY_LAST_RETRIEVE_CONTACTS_TIMESTAMP");
            timestamp = (EpnsCommunicator.isBlank(value) ? -1 : Long.parseLong(value));

        } catch (Exception e) {
            timestamp = -1;
            Logger.logException("PingContactControl", "Exception converting last retrieve contacts timestamp", e);
        }

        return timestamp;
    }

    /**
     * Uses the same rule for the field hash that savePropertiesHash writes: blank or unparsable
     * gives -1.
     */
    private int getPersistedPropertiesHash() {
        int propertiesHash;

        try {
            final String hashString = connection.session.getProperty("com.ralnerex.ping.control.PingContactControl.PROPERTY_PERSISTED_CONTACTS_PROPERTIES_HASH");
            propertiesHash = (EpnsCommunicator.isBlank(hashString) ? -1 : Integer.parseInt(hashString));

        } catch (Exception e) {
            propertiesHash = -1;
            Logger.logException("PingContactControl", "Exception converting persisted contact properties hash", e); 
        }

        return propertiesHash;
    }

    public final void persistContacts() {
        // Saves only while contactsLoaded is true, so a list that was cleared and not yet reloaded
        // is not written; flushContacts saves without that check.
        if (contactsLoaded) contactStore.saveContacts(getContacts().getContacts());
    }

    public final void flushContacts() {
        contactStore.saveContacts(getContacts().getContacts());
    }

    public final void ignoreRequest(final String id) {
        if (id != null) ignoredRequests.addElement(id);
    }

    public final boolean isIgnored(final String id) {
        // A linear scan with equals; because ignoreRequest skips nulls, a null id never matches.
        for (final Enumeration enumeration = ignoredRequests.elements(); enumeration.hasMoreElements();)
            if (((String) enumeration.nextElement()).equals(id)) return true;

        return false;
    }

    /**
     * Throttled per contact key. It returns false for null, or when the last request for that key
     * was under 30000 ms ago: requests at t=1000 and t=20000 differ by 19000, so the second
     * returns false. Otherwise it records the time and sends SESSION_INFO, with if-modified-since
     * when lastUpdated is set, and returns true.
     */
    public final boolean refreshContact(final Contact contact) {
        if (contact == null) return false;

        // request contact state at most once per 30 sec
        synchronized(lastRequestTimes) {
            final long currentTime = System.currentTimeMillis();
            if (lastRequestTimes.containsKey(contact.getKey()) &&
                    ((currentTime - ((Long) lastRequestTimes.get(contact.getKey())).longValue()) <
                            30000L)) return false;

            lastRequestTimes.put(contact.getKey(), new Long(currentTime));
        }

        final Hashtable parameters = new Hashtable();
        parameters.put("e_user", contact.getKey());

        if (contact.get(ClientProperty.lastUpdated) != null)
            parameters.put("e_ifmodifiedsince", contact.get(ClientProperty.lastUpdated).toString());

        XmsApiVersion.initialize();
        final Action action = Sdk.createAction(XmsCommand.SESSION_INFO, parameters);
        connection.sendAction(action);

        return true;
    }

    /**
     * Package-level accessors give the listener and task classes access to private state.
     * markContactsLoaded must be called while holding the lock returned by getRetrieveLock, as
     * RetrieveContactsListener does, and always returns true.
     */
    static ContactModel getContactStore(final PingContactControl control) {
        return control.contactStore;
    }

    static Client getConnection(final PingContactControl control) {
        return control.connection;
    }

    static byte[] getRetrieveLock(final PingContactControl control) {
        return control.retrieveLock;
    }

    static boolean markContactsLoaded(final PingContactControl control) {
        control.contactsLoaded = true;
        return true;
    }

    /**
     * Both save methods write the value as a decimal string under the key that the matching getter
     * parses, then call save() on the result.
     */
    static void saveLastRetrieveTimestamp(final PingContactControl control, final long timestamp) {
        control.connection.session.setProperty("com.ralnerex.ping.control.PingContactControl.PROPERTY_LAST_RETRIEVE_CONTACTS_TIMESTAMP",
                String.valueOf(timestamp)).save();
    }

    static void savePropertiesHash(final PingContactControl control, final int hash) {
        control.connection.session.setProperty("com.ralnerex.ping.control.PingContactControl.PROPERTY_PERSISTED_CONTACTS_PROPERTIES_HASH",
                String.valueOf(hash)).save();
    }
}
