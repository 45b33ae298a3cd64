/*
 * Orders contacts by their display name from PingContactControl, lowercased after
 * EpnsCommunicator.nullToEmpty. Contacts with the same name are then ordered by key.
 */
package chat2;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import chat.PropertyHolder;

import ping.contact.PingContactControl;

public final class ContactNameComparator implements EpnsListener
{
    private final PingContactControl contacts;

    public ContactNameComparator(final PingContactControl contacts)
    {
        this.contacts = contacts;
    }

    public final int compare(final Object o1, final Object o2)
    {
        int result = EpnsCommunicator.nullToEmpty(contacts.getDisplayName((PropertyHolder)o1)).toLowerCase().compareTo(EpnsCommunicator.nullToEmpty(contacts.getDisplayName((PropertyHolder)o2)).toLowerCase());
        // For example, "Anna" and "anna" tie here and are then ordered by key.
        if (0 == result)
        {
            result = ((PropertyHolder)o1).getKey().compareTo(((PropertyHolder)o2).getKey());
        }

        return result;
    }
}
