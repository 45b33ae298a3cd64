package chat;

import java.util.Hashtable;

/**
 * A chat message. Exactly one of 'from' or 'to' is set; both strings are
 * interned in a shared pool.
 */
public class ChatMessage
{
    /**
     * Set once in the constructor; exactly one of from and to is non-null, and that field holds
     * the pooled instance.
     */
    private String message;
    private final long timestamp;
    private final String messageId;
    private final String from;
    private final String to;
    private int status;
    private String tag;
    private String note;
    /**
     * Only keys 0 to 4 are present. 0, 1 and 2 rotate and 3 and 4 map to themselves, so
     * mapStatus(2) returns 0 and mapStatus(0) returns 1.
     */
    private static Hashtable statusCodes;
    /**
     * Shared by all messages and never shrinks, so every distinct from or to value stays in it as
     * long as the class is loaded.
     */
    private static final Hashtable internPool = new Hashtable();
    static
    { // status code mapping
        statusCodes = new Hashtable();
        statusCodes.put(new Integer(2), new Integer(0));
        statusCodes.put(new Integer(0), new Integer(1));
        statusCodes.put(new Integer(1), new Integer(2));
        statusCodes.put(new Integer(3), new Integer(3));
        statusCodes.put(new Integer(4), new Integer(4));
    }

    /**
     * The general constructor of the class.
     * 
     * @param content
     *            composition(message) itself
     * @param timestamp
     *            time
     * @param msgId
     *            id of the message to be delivered
     * @param from
     *            one of the contacts (including self contact)
     * @param to
     *            one of the contacts in a group chat
     * @param status
     *            of the message
     */
    public ChatMessage(String content, long timestamp, String msgId, String from, String to, int status)
    {
        // Together with the checks below, a null id is accepted only when 'from' is set. A message
        // with only 'to' set must carry an id.
        if (content == null || (msgId == null && from == null))
            throw new IllegalArgumentException("Message not created properly. Some properties must not be null: "
                    + "message: " + (content == null) + " , id: " + (msgId == null) + " from: " + (from == null) + " time: "
                    + timestamp);

        // Both-set is rejected before none-set, so each case gets its own error text.
        if (from != null && to != null)
            throw new IllegalArgumentException("A ChatMessage MUST HAVE 'from' or 'to' set (exclusively)!  time: " + timestamp);

        if (from == null && to == null)
            throw new IllegalArgumentException("A ChatMessage MUST HAVE 'from' or 'to' set! time: " + timestamp);

        this.message = content;
        this.timestamp = timestamp;
        this.messageId = msgId;
        this.from = from == null ? null : intern(from);
        this.to = to == null ? null : intern(to);
        this.status = status;
    }

    /**
     * Returns the pooled instance equal to the given string, adding it to the
     * pool if not present.
     */
    private static String intern(String s)
    {
        // Hashtable.get throws on a null key, so the constructor interns only non-null values.
        String presence = (String) internPool.get(s);
        if (presence == null)
        {
            internPool.put(s, s);
            return s;
        }
        return presence;
    }

    /**
     * Setter for the message composition(body) of this ChatMessage
     * 
     * @param message
     *            a non-null message.
     */
    public synchronized final void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Getter for message body (non-null)
     * 
     * @return String
     */
    public synchronized final String getMessage()
    {
        return message;
    }

    /**
     * Getter for the timestamp of this message
     * 
     * @return the timestamp
     */
    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Getter for the messageId
     * 
     * @return id of the message
     */
    public final String getMessageId()
    {
        return messageId;
    }

    public final String getFrom()
    {
        return from;
    }

    public final String getTo()
    {
        return to;
    }

    public final void setTag(String tag)
    {
        this.tag = tag;
    }

    public final String getTag()
    {
        return tag;
    }

    public final String getNote()
    {
        return note;
    }

    public final void setNote(String note)
    {
        this.note = note;
    }

    /**
     * Calling any static method triggers class initialization, which fills statusCodes. That is
     * this method's only effect.
     */
    public static void initialize()
    {
    }

    public String toString()
    {
        return "ChatMessage[ status: " + status + ", msgId: " + messageId + ", message: " + message
                + ", timestamp: " + timestamp + "]";
    }

    /**
     * Setter for the message status
     * 
     * @param status
     */
    public final void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Gets the status of this chat message
     * 
     * @return the status
     */
    public final int getStatus()
    {
        return status;
    }

    /**
     * Maps a status code to its display status.
     * 
     * @param status
     *            of the message
     * @return mapped value
     */
    public static int mapStatus(int status)
    {
        // A status with no entry in statusCodes gives null here, and intValue() then throws
        // NullPointerException.
        return ((Integer) (statusCodes.get(new Integer(status)))).intValue();
    }

    /**
     * Uses only messageId, to match equals. All messages with a null id share one hash.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((messageId == null) ? 0 : messageId.hashCode());
        return result;
    }

    /**
     * getClass() is compared, so a subclass instance never equals a plain ChatMessage with the
     * same id.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        final ChatMessage other = (ChatMessage) obj;

        if (messageId == null)
        {
            if (other.messageId != null)
                return false;
        }
        else if (!messageId.equals(other.messageId))
            return false;

        return true;
    }

}
