package chat;

/**
 * A contact held in a group node and identified by a key.
 */
public abstract class Contact2 extends PropertyHolder
{
    ContactGroupNode group;

    private ContactKey key;

    public Contact2()
    {
        super();
    }

    public Contact2(Contact2 c)
    {
        super(c);
        this.group = c.group;
        this.key = c.key;
    }

}
