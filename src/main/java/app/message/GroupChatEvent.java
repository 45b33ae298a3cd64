/*
 * A chat event that carries an optional group id and group name alongside the source passed to the
 * parent ChatEvent. The shorter constructors chain to the four-argument one, filling in nulls.
 */
package app.message;

import app.common.EpnsListener;

import event.ChatEvent;

public final class GroupChatEvent extends ChatEvent
{
    public GroupChatEvent(EpnsListener connector)
    {
        this(connector, (byte) 0);
    }

    /**
     * The byte argument only selects this overload and is not stored.
     */
    private GroupChatEvent(EpnsListener connector, byte oldVersion)
    {
        this(connector, null, null, null);
    }

    public GroupChatEvent(EpnsListener connector, String groupName)
    {
        this(connector, null, null, groupName);
    }

    public GroupChatEvent(EpnsListener connector, Object source, String groupId, String groupName)
    {
        super(connector, source);
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId()
    {
        return groupId;
    }

    /**
     * Shows only the source, not the group id or name.
     */
    public String toString()
    {
        return "GroupChatEvent: " + source;
    }

    public String getGroupName()
    {
        return groupName;
    }

    private final String groupId;
    private final String groupName;
}
