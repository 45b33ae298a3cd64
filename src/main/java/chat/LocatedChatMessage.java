/*
 * Extends a chat message with a location, which toString appends to the base message text.
 */
package chat;

/**
 * Chat message carrying a location.
 */
public final class LocatedChatMessage extends ChatMessage
{

    private LocationInfo location;

    public LocatedChatMessage(String message, long timestamp, String msgId, String from,
            String to, LocationInfo info, int status)
    {
        super(message, timestamp, msgId, from, to, status);
        this.location = info;
    }
    
    public final String toString()
    {
        // The result is the base message text, one space, then the location's own text.
        return new StringBuffer().append(super.toString()).append(" ").append(location.toString()).toString();
    }

}
