package app.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.common.EpnsListener;
import chat.ChatMessage;
import chat.ChatSummary;
import chat.MediaChatMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import persistence.PersistenceHelperFactory;
import persistence2.FilePersistence;

public class ConversationModelTest {

    /**
     * Holds the user.home value from before the test replaced it, since System.setProperty returns
     * the previous value; restoreHome puts it back.
     */
    private static String home;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The emulated device is started first, so the persistence calls below run on a running
        // device.
        org.microemu.app.Headless.main(new String[0]);
        // the JSR-75 root lives under user.home: give the stored conversations a fresh one
        home = System.setProperty("user.home", java.nio.file.Files.createTempDirectory("xms").toString());
        PersistenceHelperFactory.createPersistenceHelper("test");
        FilePersistence.defaultBasePath();
    }

    @AfterClass
    public static void restoreHome() {
        // If user.home had no value before the test, home is null and System.setProperty throws a
        // NullPointerException here.
        System.setProperty("user.home", home);
    }

    @Test
    public void keepsAConversationInTimeOrderAndCountsItsUnreadIncomingMessages() {
        ConversationModel model = new ConversationModel();
        String bob = "bob";
        // Stored out of time order on purpose; the read-back must still give 1000, 2000, 3000,
        // 4000. The 500 ms message o1 has another sender and must not appear in this conversation.
        model.storeMessage(new ChatMessage("third", 3000L, "m3", bob, null, 0));
        model.storeMessage(new ChatMessage("first", 1000L, "m1", bob, null, 1));
        model.storeMessage(new ChatMessage("second", 2000L, "m2", null, bob, 2));
        model.storeMessage(new ChatMessage("fourth", 4000L, "m4", bob, null, 0));
        model.storeMessage(new ChatMessage("elsewhere", 500L, "o1", "carol", null, 0));

        EpnsListener messages = model.openStorage(bob);
        StringBuffer texts = new StringBuffer();
        for (boolean more = messages.isConnected(); more; more = messages.isOpen()) {
            texts.append(messages.getQueue().getMessage()).append(' ');
        }
        assertEquals("first second third fourth ", texts.toString());
        // m3, m4 and o1 have a sender and status 0. m2 has no sender and m1 has status 1, so the
        // count is 3.
        assertEquals(3, model.getVersion());

        assertTrue(model.connect("m3", 1));
        // The status is only raised, never lowered: 1 after 0 returns true, and 0 after 1 returns
        // false and changes nothing.
        assertFalse(model.connect("m3", 0));
        // the same message again with a lower status keeps the stored one
        assertFalse(model.storeMessage(new ChatMessage("fourth", 4000L, "m4", bob, null, 2)));
        // m3 now has status 1, which leaves m4 and o1: 2.
        assertEquals(2, model.getVersion());
        ChatSummary summary = summaryOf(model, bob);
        // Only m4 is unread in this conversation; o1 counts in getVersion but belongs to another
        // conversation.
        assertEquals(1, summary.getUnreadCount());
        assertEquals("m4", summary.getLastMessage().getMessageId());
        model.destroy();
    }

    @Test
    public void aStoredMessageIsReadBackTheSameAfterARestart() {
        String dave = "dave";
        ConversationModel before = new ConversationModel();
        before.storeMessage(new ChatMessage("hello :)", 1234L, "r1", dave, null, 1));
        MediaChatMessage picture = new MediaChatMessage("pic", 2345L, "r2", null, dave, 1,
                "http://127.0.0.1/download/p1", "image/jpeg", 3);
        picture.setFileSize(4096L);
        before.storeMessage(picture);
        // Destroyed before the second model is created, so that model can only read what the first
        // one persisted.
        before.destroy();

        ConversationModel after = new ConversationModel();
        // Reading back must also work with no listener set.
        after.setListener(null);
        EpnsListener messages = after.openStorage(dave);
        assertTrue(messages.isConnected());
        ChatMessage text = messages.getQueue();
        assertEquals("hello :)", text.getMessage());
        assertEquals(1234L, text.getTimestamp());
        assertEquals("r1", text.getMessageId());
        assertEquals(dave, text.getFrom());
        assertNull(text.getTo());
        assertEquals(1, text.getStatus());
        assertTrue(messages.isOpen());
        // The second entry must come back as a MediaChatMessage, with its URL, type and size kept.
        MediaChatMessage media = (MediaChatMessage) messages.getQueue();
        assertEquals(dave, media.getTo());
        assertEquals(3, media.getStatus());
        assertEquals("http://127.0.0.1/download/p1", media.getMediaUrl());
        assertEquals("image/jpeg", media.getMediaId());
        assertEquals(4096L, media.getFileSize());
        assertFalse(messages.isOpen());
        after.destroy();
    }

    /**
     * Returns the first summary whose contacts include the contact, or null if no conversation has
     * one.
     */
    private static ChatSummary summaryOf(ConversationModel model, String contact) {
        EpnsListener conversations = model.getStorage();
        for (boolean more = conversations.isConnected(); more; more = conversations.isOpen()) {
            if (conversations.getChannel().getContacts().contains(contact)) {
                return conversations.getChannel();
            }
        }
        return null;
    }
}
