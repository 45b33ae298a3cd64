/*
 * Wraps a hashtable of contact attributes as a discovery-result event whose id comes from the
 * "cid" key. It exposes a few of those attributes and a new-contact flag, and its accessors return
 * null when no table was given.
 */
package app.message;

import event.ContactAlias;

import java.util.Hashtable;

public final class ContactEvent extends ContactAlias
{

    /**
     * Means a new contact with no attributes, so the id is null.
     */
    public ContactEvent()
    {
        this(true, null);
    }

    public ContactEvent(boolean newContact, Hashtable attrs)
    {
        super(ServiceEvent.DISCOVERY_RESULT, attrs != null ? (String)attrs.get("cid") : null);
        this.newContact = newContact;
        attributes = attrs;
    }

    public String getAddedToUser()
    {
        return attributes != null ? (String)attributes.get("added_to_user") : null;
    }

    public NetworkType getSourceNetwork()
    {
        String name = attributes != null ? (String)attributes.get("source_network") : null;
        return NetworkType.fromName(name);
    }

    public boolean getNewContact()
    {
        return newContact;
    }

    private final Hashtable attributes;
    private final boolean newContact;
}
