/*
 * Identifies a contact by a network and a name; two keys are equal only when both parts match,
 * with a null part matching only another null part.
 */
package chat;

/**
 *  A key identifying a contact by network and name.
 */
public final class ContactKey
{
    private String network;

    private String name;

    public ContactKey(String network, String name)
    {
        this.network = network;
        this.name = name;
    }

    public final String toString()
    {
        // Only the name is shown, so keys on different networks with the same name print alike.
        return name;
    }

    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Network and name feed the hash in the same order that equals compares them, so equal
        // keys always hash alike.
        result = prime * result + ((network == null) ? 0 : network.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        final ContactKey other = (ContactKey) obj;
        if (network == null)
        {
            if (other.network != null)
                return false;
        }
        else if (!network.equals(other.network))
            return false;
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        return true;
    }

}
