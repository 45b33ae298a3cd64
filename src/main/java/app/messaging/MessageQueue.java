/*
 * Declares abstract group-chat operations on top of ServiceFactory: changing a group's
 * participants, storing and looking up GroupChat objects by group id, and checking whether a
 * conversation is complete.
 */
package app.messaging;

import model.ServiceFactory;

import chat2.GroupChat;

import java.util.Vector;

public abstract class MessageQueue extends ServiceFactory {

    /**
     * The participants come as a raw Vector, so the compiler does not check the type of its
     * elements.
     */
    public abstract boolean addParticipants(String groupId, String conversationId, String groupName, Vector addedParticipants, long timestamp);

    public abstract boolean removeParticipants(String groupId, String conversationId, String groupName, Vector removedParticipants, long timestamp);

    public abstract int putGroupChat(GroupChat groupChat);

    public abstract GroupChat lookup(String groupId);

    public abstract boolean isConversationComplete(String conversationId);

}
