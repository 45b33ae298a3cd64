/*
 * Holds a group conversation's type, title, conversation id, timestamp, group id and description,
 * all set in the constructor, and compares instances by value. equals and hashCode use the same
 * five fields, all except type, so equal objects share a hash code. toString shows only the title,
 * conversation id and group id.
 */
package chat2;

import chat.ChatSummary;

/**
 * Group ChatSummary
 * 
 */
public class GroupChat extends ChatSummary
{
    /**
     * Not part of equals or hashCode, so two chats that differ only in type are equal.
     */
    private final TopicType type;
    private String title;
    public final String conversationId;
    private final long timestamp;
    /**
     * Like conversationId, this is readable both as a public field and through its getter.
     */
    public final String groupId;
    private final String description;

    /**
     * Create a GroupChat
     */
    public GroupChat(final TopicType type, final String title, final String conversationId, final long timestamp,
            final String groupId, final String description)
    {
        this.type = type;
        this.title = title;
        this.conversationId = conversationId;
        this.timestamp = timestamp;
        this.groupId = groupId;
        this.description = description;
    }

    /**
     * Answer type.
     * 
     * @return TopicType
     */
    public final TopicType getType()
    {
        return type;
    }

    /**
     * Answer title.
     * 
     * @return String
     */
    public final String getTitle()
    {
        return title;
    }

    /**
     * @return String
     */
    public final String getConversationId()
    {
        return conversationId;
    }

    /**
     * Answer timestamp
     * 
     * @return timestamp
     */
    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Answer group id
     * 
     * @return String
     */
    public final String getGroupId()
    {
        return groupId;
    }

    /**
     * @return String
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null field contributes 0, which matches equals treating two nulls as equal.
        result = prime * result + ((conversationId == null) ? 0 : conversationId.hashCode());
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves; for example,
        // 0x100000001 yields 0x100000000, which casts to 0.
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // GroupChat, even when every field matches.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final GroupChat other = (GroupChat) obj;
        // The same pattern repeats for each nullable field: both null counts as a match, and
        // exactly one null fails.
        if (conversationId == null)
        {
            if (other.conversationId != null)
            {
                return false;
            }
        }
        else if (!conversationId.equals(other.conversationId))
        {
            return false;
        }
        if (timestamp != other.timestamp)
        {
            return false;
        }
        if (groupId == null)
        {
            if (other.groupId != null)
            {
                return false;
            }
        }
        else if (!groupId.equals(other.groupId))
        {
            return false;
        }
        if (description == null)
        {
            if (other.description != null)
            {
                return false;
            }
        }
        else if (!description.equals(other.description))
        {
            return false;
        }
        if (title == null)
        {
            if (other.title != null)
            {
                return false;
            }
        }
        else if (!title.equals(other.title))
        {
            return false;
        }
        return true;
    }

    public String toString()
    {
        // StringBuffer.append writes a null field as "null".
        return new StringBuffer("GroupChat [title=").append(title).append(", conversationId=").append(conversationId)
                .append(", groupId=").append(groupId).append("]").toString();
    }

}
