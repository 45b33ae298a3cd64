/*
 * Orders two contacts by the lower-cased text of one chosen property; sorted contact sets in the
 * group tree use it to keep their members in order.
 */
package chat;

import app.common.EpnsListener;

public final class ContactComparator implements EpnsListener
{
    private final ContactProperty property;

    /**
     * @param cp
     *            custom property
     */
    public ContactComparator(ContactProperty cp)
    {
        if (cp == null)
            throw new IllegalArgumentException();
        this.property = cp;
    }

    public final int compare(Object o1, Object o2)
    {
        Contact c1 = (Contact) o1;
        Contact c2 = (Contact) o2;
        
        // A missing value reads as the text "null" through String.valueOf, so it sorts as that
        // word.
        return c1.getString(property).toLowerCase().compareTo(c2.getString(property).toLowerCase());
    }
}
