/*
 * A fixed set of conversation kinds with a single constant, TOPIC. Its name is returned by both
 * getName2 and toString, and the private constructor increments instanceCount each time it runs.
 */
package chat2;

import app.common.EpnsListener;

/**
 * Type of conversation a ChatSummary is about
 * 
 */
public final class TopicType implements EpnsListener
{
    private static int instanceCount = 0;

    /** The displayable name */
    private final String name;

    public static final TopicType TOPIC = new TopicType("TOPIC");

    static
    {
        final TopicType[] values = { TOPIC };
    }

    private TopicType(final String name)
    {
        instanceCount++;
        this.name = name;
    }

    public final String getName2()
    {
        return name;
    }

    public final String toString()
    {
        return name;
    }
}
