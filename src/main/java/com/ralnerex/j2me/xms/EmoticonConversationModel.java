/*
 * Stores chat messages after rewriting their text with an EmoticonReplacer and then delegating to
 * the inherited storeMessage. The constructor only calls FilePersistence.defaultBasePath and
 * discards its result.
 */
package com.ralnerex.j2me.xms;

import app.groupchat.ConversationModel;
import chat.ChatMessage;
import com.ralnerex.j2me.util.EmoticonReplacer;
import persistence2.FilePersistence;

/**
 * Conversation model that replaces emoticons in incoming message text.
 */
public final class EmoticonConversationModel extends ConversationModel {
    private EmoticonReplacer emoticonReplacer = new EmoticonReplacer();

    public EmoticonConversationModel() {
        FilePersistence.defaultBasePath();
    }

    /**
     * The passed message is changed in place, so the caller also sees the replaced text.
     */
    public final synchronized boolean storeMessage(ChatMessage message) {
        message.setMessage(this.emoticonReplacer.replaceEmoticons(message.getMessage()));
        return super.storeMessage(message);
    }
}
