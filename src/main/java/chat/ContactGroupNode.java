package chat;

import app.common.EpnsListener;

import app.util.TreeSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A simple level of contact groups with contacts under.
 */
public final class ContactGroupNode
{

    /**
     * A node is a leaf while it has no observer. A leaf keeps contacts in sortedItems. A non-leaf
     * keeps child nodes in children, ordered by its first observer.
     */
    private ContactGroupNode parent;

    private EpnsListener observer;

    /**
     * Holds every observer added here, including the first, which is also kept in 'observer'.
     */
    public final Vector observers;

    private TreeSet sortedItems;

    public TreeSet children;

    private final String name;

    private Object userData;

    public ContactGroupNode()
    {
        // Unnamed root node with no parent, with contacts ordered by display name.
        this(null, new ContactComparator(ContactProperty.displayName), null);
    }

    /**
     * Empty node
     * 
     * @param name
     *            name of this node
     * @param comparator
     *            ordering of the contacts
     * @param parent
     *            the parent node
     */
    public ContactGroupNode(String name, EpnsListener comparator, ContactGroupNode parent)
    {
        this.name = name;
        this.parent = parent;

        this.sortedItems = new TreeSet(comparator);
        this.observers = new Vector();
    }

    /**
     * Empties the data structures
     */
    public final synchronized void clear()
    {
        sortedItems.clear();
        observers.removeAllElements();
        observer = null;
        userData = null;
        children = null;
    }

    /**
     * By default comparator is based on the new contacts' DISPLAY_NAME. setter
     * for arbitrary comparator
     * 
     * @param comparator
     *            the new comparator
     */
    public final synchronized void setComparator(EpnsListener comparator)
    {
        // The comparator is swapped by replacing the whole set, so the node must be empty or its
        // existing entries would be lost.
        if (sortedItems.isEmpty() &&
                observers.isEmpty() && (children == null || children.isEmpty()))
        {
            this.sortedItems = new TreeSet(comparator);
        }
        else
        {
            throw new IllegalStateException(
                    "comparator can only be set when this ContactGroupNode is empty");
        }
    }

    /**
     * Parent of this Contact Group
     * @return
     */
    public final synchronized ContactGroupNode getParent()
    {
        return parent;
    }

    /**
     * Non-null (may be empty)
     */
    public final synchronized Vector getChildNodes()
    {


        Vector v;

        // children is null before the first observer is added and again after clear().
        if (children == null)
        {
            v = new Vector(0);
        }
        else
        {
            // Returns a copy, so callers cannot change this node's children.
            v = new Vector(children.size);
            Enumeration elems = children.elements();
            while (elems.hasMoreElements())
            {
                v.addElement(elems.nextElement());
            }
        }
        return v;
    }

    /**
     * Contacts directly under this node
     */
    public final synchronized Vector getOwnContacts()
    {
        Vector v = new Vector();
        sortedItems.addAllTo(v);
        return v;
    }

    /**
     * Non-null, may be empty
     */
    public final synchronized Vector getContacts()
    {
        Vector v = new Vector();
        collectContacts(v);
        return v;
    }

    /**
     * number of own contacts on a leaf, else number of children
     */
    public final synchronized int getSize()
    {
        // On a non-leaf this counts child nodes, not contacts. Use getContacts().size() for the
        // total.
        if (isLeaf())
            return sortedItems.size;
        else
            return children.size;
    }

    /**
     * Recursive contacts collector
     */
    private synchronized void collectContacts(Vector v)
    {
        
        if (isLeaf())
        {
            sortedItems.addAllTo(v);
        }
        else
        {
            Enumeration elems = children.elements();
            while (elems.hasMoreElements())
            {
                ((ContactGroupNode) elems.nextElement()).collectContacts(v);
            }
        }
    }

    /**
     * The first observer redistributes the own contacts into child nodes;
     * later ones are passed down to the children.
     * 
     * @param observer
     *            non-null
     */
    public final synchronized void addObserver(EpnsListener observer)
    {
        // The observer is recorded here even when it is also passed down to the children.
        observers.addElement(observer);
        if (this.observer == null)
        {
            // Set before dispatching, so this node already counts as a non-leaf while its contacts
            // are redistributed.
            this.observer = observer;
            children = new TreeSet(observer);

            Enumeration elems = sortedItems.elements();
            while (elems.hasMoreElements())
            {
                observer.dispatch((Contact) elems.nextElement(), children, this);
            }
            // Cleared only after the enumeration is done, because the loop reads sortedItems.
            sortedItems.clear();
        }
        else
        {
            // ..to the lower level
            Enumeration elems = children.elements();
            // Each child gets the later observer and turns from a leaf into a non-leaf by the same
            // steps.
            while (elems.hasMoreElements())
            {
                ((ContactGroupNode) elems.nextElement()).addObserver(observer);
            }
        }
    }

    /**
     * observer for the data structures construction
     * 
     * @return the current observer
     */
    public final synchronized EpnsListener getObserver()
    {
        return observer;
    }

    /**
     * If at lowest level
     */
    private synchronized boolean isLeaf()
    {
        // A node stops being a leaf once it has an observer, and only clear() makes it a leaf
        // again.
        return this.observer == null ? true : false;
    }

    /**
     * Removes the contact from its current group, then adds it here on a leaf
     * or dispatches it through the observer otherwise.
     * 
     * @param contact
     *            non-null
     */

    public final synchronized void addContact(Contact contact)
    {
        // Keeps each contact in at most one leaf. Re-adding a contact to its own leaf removes it
        // and inserts it again, which re-sorts it.
        if (contact.group != null)
        {
            contact.group.removeContactRecursive(contact);
        }
        if (this.isLeaf())
        {
            sortedItems.add(contact);
            contact.group = this;
        }
        else
        {
            // The observer chooses the child node. The contact's group is not set at this level.
            observer.dispatch(contact, children, this);
        }
    }

    /**
     * Removes the contact from the entire sub-tree
     */
    public final synchronized boolean removeContact(Contact contact)
    {
        return removeContactRecursive(contact);
    }

    private boolean removeContactRecursive(Contact contact)
    {
        // A null contact counts as removed.
        if (contact == null)
            return true;

        boolean removed = false;
        if (isLeaf())
        {
            // The assignment is intended. group is cleared only if the contact was really in this
            // leaf.
            if (removed = sortedItems.remove(contact))
                contact.group = null;
        }
        else
        {
            Enumeration elems = children.elements();

            // Stops at the first child that held the contact, since a contact lives in at most one
            // leaf.
            while (!removed && elems.hasMoreElements())
            {
                removed = ((ContactGroupNode) elems.nextElement()).removeContact(contact);
            }
        }
        return removed;
    }

    /**
     * @param key
     *            the property to match
     * @param value
     *            the value to match
     * @return matching contacts, non-null
     */
    public final synchronized Vector findContacts(ContactProperty key, Object value)
    {
        // Hashtable rejects a null key or value, so both arguments must be non-null.
        Hashtable ht = new Hashtable(1);
        ht.put(key, value);
        return findContactsByProperties(ht);
    }

    /**
     * @param ht
     *            key-value pairs of properties
     * @return matching contacts, non-null
     */
    private synchronized Vector findContactsByProperties(Hashtable ht)
    {
        if (ht == null || ht.isEmpty())
            throw new IllegalArgumentException("no properties to find");

        Vector results = new Vector();
        collectMatches(ht, results);
        return results;
    }

    private void collectMatches(Hashtable ht, Vector v)
    {
        if (isLeaf())
        {
            // from own contacts
            Enumeration elems = sortedItems.elements();
            Contact ele;
            while (elems.hasMoreElements())
            {
                ele = (Contact) elems.nextElement();
                // each defined property must be equal
                boolean ok = true;
                ContactProperty cp;
                for (Enumeration keys = ht.keys(); ok && keys.hasMoreElements();)
                {
                    cp = (ContactProperty) keys.nextElement();
                    // Uses equals on the contact's own value, so the types must match. A Long
                    // value never equals an Integer value.
                    ok = ele.get(cp).equals(ht.get(cp));
                }
                if (ok)
                    v.addElement(ele);
            }
        }
        else
        {
            // recursively under all children
            Enumeration elems = children.elements();
            while (elems.hasMoreElements())
            {
                ((ContactGroupNode) elems.nextElement()).collectMatches(ht, v);
            }
        }
    }

    /**
     * @return the name of this node
     */
    public final synchronized String toString()
    {
        return name;
    }

    /**
     * @return e.g. avatar
     */
    public final synchronized Object getUserData()
    {
        return userData;
    }

    public final synchronized void setUserData(Object userData)
    {
        this.userData = userData;
    }
    
    /**
     * Identity is the name plus the whole chain of parents up to the root. Contacts and children
     * are ignored.
     */
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        final ContactGroupNode other = (ContactGroupNode) obj;
        if (name == null ? other.name != null :
                !name.equals(other.name))
            return false;
        
        if (parent == null ? other.parent == null : parent.equals(other.parent))
            return true;
        return false;
    }
    
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        // Recurses up through the parents, so hashing costs one step for each level of depth.
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        return result;
    }
}
