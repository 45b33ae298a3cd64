package chat;

/**
 * A contact held in a group node and identified by a key.
 */
public abstract class Contact extends PropertyHolder
{
    ContactGroupNode group;

    private ContactKey key;

    public Contact()
    {
        super();
    }

    /**
     * The copy shares the group and key objects of c.
     */
    public Contact(Contact c)
    {
        super(c);
        this.group = c.group;
        this.key = c.key;
    }

}
