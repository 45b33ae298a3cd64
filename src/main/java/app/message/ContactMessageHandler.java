/*
 * Applies contact push messages to the client's contact control, chosen by numeric type code. Most
 * codes look up a stored contact by the "uid" parameter and work on a copy of it. They update it
 * from the message parameters or set a flag, then store it back with putContact. Codes 100, 101
 * and 103 go through applyContact, which rebuilds the contact and may fire auto-added or suggested
 * events. Code 301 hands the parameters to the client's update queue.
 */
package app.message;

import app.common.EpnsListener;
import app.contact.ContactMapper;
import app.util.Logger;

import chat.Contact;
import chat.ContactProperty;

import chat2.Buddy;
import chat2.BuddyField;
import chat2.ClientProperty;

import event.ContactAction;
import event.ContactEvent;

import ping.PingClient;
import ping.PingCode;
import ping.XmsCommand;
import ping.contact.PingChatControl;
import ping.contact.PingContactControl;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.PushMessage;

public final class ContactMessageHandler implements EpnsListener
{

    public ContactMessageHandler(Client sdk)
    {
        super();
        this.sdk = sdk;
    }

    public void onAccountChanged(PushMessage message)
    {
        // Every message is logged at debug level before dispatch, including types that no branch
        // handles.
        Logger.logDebug("ContactMessageHandler", String.valueOf(message));
        int rqId = message.type;
        // Codes 100 and 103 call applyContact with known false; code 101 passes true.
        if (rqId == PingCode.CODE_100.getCode())
            applyContact(message, false);
        else
        if (rqId == PingCode.CODE_101.getCode())
            applyContact(message, true);
        else
        if (rqId == PingCode.CODE_102.getCode())
        {
            // Code 102 updates only contacts that are already stored; unknown uids are ignored.
            Buddy contact = findContact(message);
            if (contact != null)
            {
                ContactMapper.populateContact(contact, message.parameters);
                sdk.contactControl.putContact(contact);
            }
        } else
        if (rqId == PingCode.CODE_103.getCode())
            applyContact(message, false);
        else
        if (rqId == PingCode.CODE_104.getCode())
        {
            Buddy contact = findContact(message);
            if (contact == null)
            {
                // An unknown contact is created from the parameters so that the deleted mark can
                // still be stored.
                contact = ContactMapper.createContact(false, message.parameters);
            } else
            {
                // For a group, the stored display name is saved before populateContact and
                // restored afterwards, so the message parameters cannot replace the group's name.
                String displayName = null;
                if (contact.isGroup())
                    displayName = (String)contact.get(ContactProperty.displayName);
                ContactMapper.populateContact(contact, message.parameters);
                if (displayName != null)
                    contact.set(ContactProperty.displayName, displayName);
            }
            // Deletion is kept as a flag on the entry rather than by removing the entry.
            contact.set(BuddyField.deleted, Boolean.TRUE);
            sdk.contactControl.putContact(contact);
        } else
        if (rqId == PingCode.CODE_105.getCode())
        {
            Buddy contact = findContact(message);
            if (contact != null)
            {
                contact.set(BuddyField.blocked, Boolean.TRUE);
                sdk.contactControl.putContact(contact);
            }
        } else
        if (rqId == PingCode.CODE_106.getCode())
        {
            Buddy contact = findContact(message);
            if (contact != null)
            {
                contact.set(BuddyField.blocked, Boolean.FALSE);
                sdk.contactControl.putContact(contact);
            }
        } else
        if (rqId == PingCode.CODE_107.getCode())
        {
            // Code 107 creates a missing contact with known true, then flags it rejected.
            // putContact runs only if a contact was obtained.
            Buddy contact = findContact(message);
            if (contact == null)
                contact = ContactMapper.createContact(true, message.parameters);
            if (contact != null)
            {
                contact.set(BuddyField.rejected, Boolean.TRUE);
                sdk.contactControl.putContact(contact);
            }
        } else
        if (rqId == PingCode.CODE_108.getCode())
        {
            // Code 108 clears the deleted flag, creating or repopulating the entry as needed.
            Buddy contact = findContact(message);
            if (contact == null)
                contact = ContactMapper.createContact(false, message.parameters);
            else
                ContactMapper.populateContact(contact, message.parameters);
            contact.set(BuddyField.deleted, Boolean.FALSE);
            sdk.contactControl.putContact(contact);
        } else
        if (rqId == PingCode.CODE_300.getCode())
        {
            Buddy contact = findContact(message);
            if (contact != null)
            {
                // Only the extra fields are merged, and only into a contact that is already
                // stored.
                ContactMapper.populateExtraFields(contact, message.parameters);
                PingContactControl contactControl = (PingContactControl)sdk.contactControl;
                contactControl.putContact(contact);
            }
        } else
        if (rqId == PingCode.CODE_301.getCode())
        {
            // The update is queued with flag true; ErrorMessageHandler passes false for code 505.
            PingClient client = (PingClient)sdk;
            client.enqueueUpdate(true, message.parameters);
        }
    }

    /**
     * The contact is rebuilt from the parameters, then the fields in ClientProperty.allProperties
     * are copied from any stored contact with the same user id, so those properties survive the
     * replacement. A non-deleted group triggers the pending-conversation check only when the
     * action stored under the message's cid is a contact retrieval. After that, an unknown,
     * non-service, non-group contact whose cid is not ignored gets an auto-add time and a
     * contactAutoAdded event. A known plain contact gets contactSuggested instead.
     */
    private void applyContact(PushMessage message, boolean known)
    {
        Buddy contact = null;
        Contact oldContact = null;
        contact = ContactMapper.createContact(known, message.parameters);
        oldContact = sdk.contactControl.getContact(contact.getString(BuddyField.userId));
        if (oldContact != null)
            ContactMapper.copyFields(oldContact, contact, ClientProperty.allProperties);
        sdk.contactControl.putContact(contact);
        if (contact.isGroup() && !contact.isDeleted())
        {
            String pendingCid = message.getCid();
            Action action = sdk.getAttribute(pendingCid);
            if (action != null && XmsCommand.RETRIEVE_CONTACTS.equals(action.getType()))
                ((PingChatControl)sdk.chatControl).checkGroupConversationPendings(contact);
        }
        if (!known && !contact.isService() && !contact.isGroup() && !((PingContactControl)sdk.contactControl).isIgnored(message.getCid()))
        {
            contact.set(BuddyField.autoAddTime, new Long(System.currentTimeMillis()));
            ContactEvent event = new ContactEvent(ContactAction.contactAutoAdded, contact);
            sdk.contactControl.fireEvent(event);
        } else
        if (known && contact.isContact())
        {
            ContactEvent event = new ContactEvent(ContactAction.contactSuggested, contact);
            sdk.contactControl.fireEvent(event);
        }
    }

    /**
     * Returns a copy made by the Buddy copy constructor, so edits stay off the stored entry until
     * putContact. Returns null when the uid is unknown.
     */
    private Buddy findContact(PushMessage message)
    {
        String cid = message.getParameter("uid");
        Buddy contact = null;
        contact = ((PingContactControl)sdk.contactControl).getBuddy(cid);
        return contact != null ? new Buddy(contact) : null;
    }

    /**
     * Supplies the contact control, the chat control and the stored actions; it is cast to ping
     * types where needed.
     */
    private final Client sdk;
}
