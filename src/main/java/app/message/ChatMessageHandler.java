/*
 * Turns chat push messages into chat-control updates, choosing a branch by the message's numeric
 * type code. Incoming text, location and media messages are built from the message's string
 * parameters and added through the client's chat control. After each one, markRead refreshes the
 * sender's contact and fires an update event. Outgoing variants carry a recipient and an optional
 * conversation tag instead, and delivery codes set status 1 on one or several message ids.
 * Timestamps and numeric fields go through the parse helpers, which fall back to a default or null
 * instead of throwing.
 */
package app.message;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;

import chat.ChatMessage;
import chat.LocatedChatMessage;
import chat.LocationInfo;
import chat.MediaChatMessage;

import chat2.Buddy;

import event.ContactAction;
import event.ContactEvent;

import ping.PingCode;
import ping.contact.PingContactControl;

import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.PushMessage;

public final class ChatMessageHandler implements EpnsListener
{

    public ChatMessageHandler(Client sdk)
    {
        super();
        this.sdk = sdk;
    }

    /**
     * Types matching none of the listed codes are ignored without logging. In the incoming
     * branches the read value is 1 only when the "read" parameter is exactly "1"; any other value,
     * including an absent one, gives 0.
     */
    public void onAccountChanged(PushMessage message)
    {
        int rqId = message.type;
        if (rqId == PingCode.CODE_200.getCode())
        {
            String text = message.getParameter("message");
            String fromId = message.getParameter("from");
            String id = message.getParameter("msgid");
            long timestamp = parseTimestamp(message.getParameter("timestamp"));
            boolean read = "1".equals(message.getParameter("read"));
            // Incoming message: the sender id is set and the recipient is null.
            ChatMessage chat = new ChatMessage(text, timestamp, id, fromId, null, read
                    ? 1
                    : 0);
            // For a push delivery, ChatMessage.initialize() runs before the message is added to
            // the chat control.
            if (message.push)
                ChatMessage.initialize();
            sdk.chatControl.addMessage(chat);
            // markRead runs after addMessage, so the contact update event follows the new message.
            markRead(fromId);
        } else
        if (rqId == PingCode.CODE_201.getCode())
        {
            String text = message.getParameter("message");
            String toId = message.getParameter("to");
            String id = message.getParameter("msgid");
            long timestamp = parseTimestamp(message.getParameter("timestamp"));
            String conversationId = message.getParameter("conversationid");
            // Outgoing message: the sender is null, the recipient is toId, and the read value is
            // always 0.
            ChatMessage msgchat = new ChatMessage(text, timestamp, id, null, toId, 0);
            // The conversation id becomes the tag only when the parameter is present.
            if (conversationId != null)
                msgchat.setTag(conversationId);
            sdk.chatControl.addMessage(msgchat);
        } else
        if (rqId == PingCode.CODE_202.getCode() || rqId == PingCode.CODE_204.getCode())
        {
            // "msgids" holds a comma-separated list, and the single "msgid" parameter is used only
            // when that list is absent. Example: "a1,b2" leads to setStatus("a1", 1) and then
            // setStatus("b2", 1). Codes 202 and 204 both set status 1.
            String id = message.getParameter("msgids");
            if (id == null)
            {
                id = message.getParameter("msgid");
                sdk.chatControl.setStatus(id, 1);
            } else
            {
                String[] msgs = EpnsCommunicator.splitString(id, ",");
                for (int idx = 0; idx < msgs.length; idx++)
                {
                    String m = msgs[idx];
                    sdk.chatControl.setStatus(m, 1);
                }

            }
        } else
        if (rqId == PingCode.CODE_203.getCode())
        {
            String compositeId = message.getParameter("from");
            String mode = message.getParameter("mode");
            try
            {
                Integer.parseInt(message.getParameter("ttl"));
            }
            catch (NumberFormatException e)
            {
                Logger.logException(TAG, "Invalid ttl: " + message.getParameter("ttl"), e);
            }
            parseTimestamp(message.getParameter("timestamp"));
            // For code 203 the sender's contact is looked up by the "from" id. A known contact
            // goes through the same lock, stamp and contactUpdate steps as markRead.
            Buddy contact = ((PingContactControl)sdk.contactControl).getBuddy(compositeId);
            if (contact != null)
            {
                "on".equals(mode);
                contact.lock();
                EpnsCommunicator.stampTiming(contact, sdk.getServerTimeDiff());
                sdk.contactControl.fireEvent(new ContactEvent(ContactAction.contactUpdate, contact));
            }
        } else
        if (rqId == PingCode.CODE_210.getCode())
            handleMedia(message, 1);
        else
        if (rqId == PingCode.CODE_211.getCode())
            handleOutgoingMedia(message, 1);
        else
        if (rqId == PingCode.CODE_230.getCode())
            handleMedia(message, 3);
        else
        if (rqId == PingCode.CODE_231.getCode())
            handleOutgoingMedia(message, 3);
        else
        if (rqId == PingCode.CODE_241.getCode())
        {
            // Code 241 is an outgoing located message; code 240 below is its incoming counterpart.
            String text = message.getParameter("message");
            String toId = message.getParameter("to");
            String id = message.getParameter("msgid");
            long timestamp = parseTimestamp(message.getParameter("timestamp"));
            String conversationId = message.getParameter("conversationid");
            // When either coordinate is absent or unparseable, parseDoubleValue returns null, and
            // the message is logged and dropped instead of added.
            Double lng = parseDoubleValue(message.getParameter("lng"));
            Double lat = parseDoubleValue(message.getParameter("lat"));
            if (lng == null || lat == null)
            {
                Logger.logError(TAG, "Invalid location message " + message.toString());
            } else
            {
                // LocationInfo takes longitude first, then latitude.
                LocationInfo location = new LocationInfo(lng.doubleValue(), lat
                        .doubleValue());
                LocatedChatMessage msgchat = new LocatedChatMessage(text, timestamp, id,
                        null, toId, location, 0);
                if (conversationId != null)
                    msgchat.setTag(conversationId);
                sdk.chatControl.addMessage(msgchat);
            }
        } else
        if (rqId == PingCode.CODE_240.getCode())
        {
            String text = message.getParameter("message");
            String fromId = message.getParameter("from");
            String id = message.getParameter("msgid");
            long timestamp = parseTimestamp(message.getParameter("timestamp"));
            boolean read = "1".equals(message.getParameter("read"));
            Double lng = parseDoubleValue(message.getParameter("lng"));
            Double lat = parseDoubleValue(message.getParameter("lat"));
            if (lng == null || lat == null)
            {
                Logger.logError(TAG, "Invalid location message " + message.toString());
            } else
            {
                LocationInfo location = new LocationInfo(lng.doubleValue(), lat
                        .doubleValue());
                LocatedChatMessage chat = new LocatedChatMessage(text, timestamp, id,
                        fromId, null, location, read
                                ? 1
                                : 0);
                // Same push-time initialization as the text branch, but through
                // LocatedChatMessage.
                if (message.push)
                    LocatedChatMessage.initialize();
                sdk.chatControl.addMessage(chat);
                markRead(fromId);
            }
        }
    }

    /**
     * Unknown senders are skipped. The contact is locked and stamped with the server time
     * difference before the contactUpdate event fires, so listeners see the stamped entry.
     */
    private void markRead(String fromId)
    {
        Buddy contact = ((PingContactControl)sdk.contactControl).getBuddy(fromId);
        if (contact != null)
        {
            contact.lock();
            EpnsCommunicator.stampTiming(contact, sdk.getServerTimeDiff());
            sdk.contactControl.fireEvent(new ContactEvent(ContactAction.contactUpdate, contact));
        }
    }

    /**
     * Builds an incoming media message. onAccountChanged passes mediaCode 1 for type 210 and 3 for
     * type 230. The file size is set only when "filesize" parses as a long. Like the text branch,
     * it calls ChatMessage.initialize() on push and then markRead.
     */
    private void handleMedia(PushMessage message, int mediaCode)
    {
        String text = message.getParameter("message");
        String fromId = message.getParameter("from");
        String id = message.getParameter("msgid");
        long timestamp = parseTimestamp(message.getParameter("timestamp"));
        String url = message.getParameter("url");
        String contentType = message.getParameter("contenttype");
        Long size = parseLongValue(message.getParameter("filesize"));
        boolean read = "1".equals(message.getParameter("read"));
        MediaChatMessage msgchat = new MediaChatMessage(text, timestamp, id, fromId,
                null, mediaCode, url, contentType, read
                        ? 1
                        : 0);
        if (message.push)
            ChatMessage.initialize();
        if (size != null)
            msgchat.setFileSize(size.longValue());
        sdk.chatControl.addMessage(msgchat);
        markRead(fromId);
    }

    /**
     * Outgoing counterpart used for type 211 (code 1) and type 231 (code 3). The recipient is set,
     * the sender is null and the read value is 0. The conversation id becomes the tag when
     * present, and markRead is not called.
     */
    private void handleOutgoingMedia(PushMessage message, int mediaCode)
    {
        String text = message.getParameter("message");
        String toId = message.getParameter("to");
        String id = message.getParameter("msgid");
        long timestamp = parseTimestamp(message.getParameter("timestamp"));
        String url = message.getParameter("url");
        String contentType = message.getParameter("contenttype");
        Long size = parseLongValue(message.getParameter("filesize"));
        String conversationId = message.getParameter("conversationid");
        MediaChatMessage msgchat = new MediaChatMessage(text, timestamp, id, null, toId,
                mediaCode, url, contentType, 0);
        if (size != null)
            msgchat.setFileSize(size.longValue());
        if (conversationId != null)
            msgchat.setTag(conversationId);
        sdk.chatControl.addMessage(msgchat);
    }

    /**
     * A value that is not a number, including null (Long.parseLong throws NumberFormatException on
     * null), falls back to local time minus the server time difference. Example: local 1,000,000
     * and a difference of 5,000 gives 995,000.
     */
    private long parseTimestamp(String timestamp)
    {
        long ts;
        try
        {
            ts = Long.parseLong(timestamp);
        }
        catch (NumberFormatException e)
        {
            Logger.logException(TAG, "Invalid timestamp: " + timestamp, e);
            ts = System.currentTimeMillis() - sdk.getServerTimeDiff();
        }
        return ts;
    }

    /**
     * Any parse failure yields null. A null input is also caught here and logged as an exception,
     * unlike in parseDoubleValue.
     */
    private static Long parseLongValue(String value)
    {
        Long v;
        try
        {
            v = new Long(Long.parseLong(value));
        }
        catch (NumberFormatException e)
        {
            Logger.logException(TAG, "Invalid long value: " + value, e);
            v = null;
        }
        return v;
    }

    /**
     * The explicit null check is needed because Double.parseDouble throws NullPointerException
     * rather than NumberFormatException on null. A null input returns null without logging; a
     * non-numeric string is logged and also gives null.
     */
    private static Double parseDoubleValue(String value)
    {
        if (value == null)
            return null;
        Double v;
        try
        {
            v = new Double(Double.parseDouble(value));
        }
        catch (NumberFormatException e)
        {
            Logger.logException(TAG, "Invalid double value: " + value, e);
            v = null;
        }
        return v;
    }
    /**
     * Log tag used by every Logger call in this class.
     */
    private static String TAG = "ChatMessageHandler";
    /**
     * Supplies the chat control, the contact control and the server time difference used by all
     * branches.
     */
    private final Client sdk;
}
