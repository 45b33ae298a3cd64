package chat;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Summary of one chat: its contacts in insertion order, the latest message and an unread count of
 * zero or more.
 */
public class ChatSummary
{

    private Vector contacts;

    private ChatMessage lastMessage;

    private int unreadCount;

    public ChatSummary()
    {
        this.contacts = new Vector();
        this.lastMessage = null;
        this.unreadCount = 0;
    }

    /**
     * Adds the specified non-null contact to the list.
     * 
     * @param contact
     *            the contact to add
     */
    public final void addContact(String contact)
    {
        if (contact == null)
            throw new IllegalArgumentException("contact cannot be null");

        // Duplicates are not filtered, so the same contact can appear twice.
        contacts.addElement(contact);
    }

    /**
     * Set the last message of this chat window
     * 
     * @param message
     *            ChatMessage
     */

    public final void setLastMessage(ChatMessage message)
    {
        if (message == null)
            throw new IllegalArgumentException("message cannot be null");

        this.lastMessage = message;
    }

    /**
     * Sets the number of unread messages.
     */
    public final void setUnreadCount(int unread)
    {
        if (unread < 0)
            throw new IllegalArgumentException("unread messages number cannot be negative");

        this.unreadCount = unread;
    }

    /**
     * @return enumeration of the contacts
     */
    public final Enumeration elements()
    {
        // The enumeration runs over the live vector, not over a copy.
        return contacts.elements();
    }

    /**
     * Gets the last message of this chat window
     * 
     * @return ChatMessage
     */
    public final ChatMessage getLastMessage()
    {
        return lastMessage;
    }

    /**
     * Gets the number of unread messages.
     * 
     * @return int
     */
    public final int getUnreadCount()
    {
        return unreadCount;
    }

    /**
     * The contacts of this chat.
     */
    public final Vector getContacts()
    {
        // Returns the internal vector. Changes made through it affect this summary's equals and
        // hashCode.
        return contacts;
    }

    /**
     * Contact order counts. The message's part depends only on its id, so equal summaries may hold
     * different message texts.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lastMessage == null) ? 0 : lastMessage.hashCode());
        result = prime * result + ((contacts == null) ? 0 : contacts.hashCode());
        result = prime * result + unreadCount;
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ChatSummary other = (ChatSummary) obj;

        // lastMessage is null only until setLastMessage is first called, because that setter
        // rejects null.
        if (lastMessage == null)
        {
            if (other.lastMessage != null)
                return false;
        }
        else if (!lastMessage.equals(other.lastMessage))
            return false;

        if (contacts == null)
        {
            if (other.contacts != null)
                return false;
        }
        else if (!contacts.equals(other.contacts))
            return false;

        if (unreadCount != other.unreadCount)
            return false;
        return true;
    }

}
