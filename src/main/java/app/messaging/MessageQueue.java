package app.messaging;

import model.ServiceFactory;

import chat2.GroupChat;

import java.util.Vector;

public abstract class MessageQueue extends ServiceFactory {

    public abstract boolean enqueue(String sessionId, String source, String message, Vector additional, long metadata);

    public abstract boolean dequeue(String sessionId, String source, String message, Vector additional, long metadata);

    public abstract int rank(GroupChat groupChat);

    public abstract GroupChat lookup(String id);

    public abstract boolean isSupported(String format);

}
