/*
 * Checks the pending-message timeout with a client that never connects. A sent text stays at
 * status 2, and a timeout run within five minutes leaves it there. Once the recorded send time is
 * moved back past 300000 ms, the next run marks the text 3 and empties the table of send times.
 * Before starting the headless device, the test points user.home at a fresh temporary folder, so
 * stored data lands there.
 */
package ping.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import app.common.EpnsListener;
import chat.ChatMessage;
import com.ralnerex.sdk.TransportFactory;
import event.ChatEvent;
import ping.PingClient;

/** J23's failed send: a text the server never answers stays pending until five minutes are over, then it is failed. */
public class PendingMessageTimeoutTest {

    @Test
    public void aTextTheServerDoesNotAnswerIsMarkedFailedAfterFiveMinutes() throws Exception {
        String home = Files.createTempDirectory("xms-pending").toString();
        System.setProperty("user.home", home);
        org.microemu.app.Headless.main(new String[0]);
        final Vector events = new Vector();
        PingClient client = new PingClient(new TransportFactory(), "PendingMessageTimeoutTest"); // never connected
        PingChatControl chats = (PingChatControl) client.getChatControl();
        chats.addListener(new EpnsListener() {
            public void onChunk(ChatEvent event) {
                events.addElement(event.getData());
            }
        });
        chats.sendChatMessage(null, "bob", "are you there?");
        // The test relies on the listener having been told during sendChatMessage, so the first
        // event is the sent message.
        ChatMessage sent = (ChatMessage) events.elementAt(0);
        assertEquals(2, sent.getStatus());

        PendingMessageTimeoutTask timeout = new PendingMessageTimeoutTask(chats);
        timeout.run();
        Thread.sleep(500);
        assertEquals(2, sent.getStatus());

        Long at = (Long) PingChatControl.getSentMessageTimes(chats).get(sent.getMessageId());
        // Moves the recorded send time 300001 ms back, one millisecond past five minutes, so the
        // next run finds the text overdue without any real wait.
        PingChatControl.getSentMessageTimes(chats).put(sent.getMessageId(), new Long(at.longValue() - 300001L));
        timeout.run();
        // The status change is awaited for up to 15 seconds, because it may take effect after run
        // returns.
        for (int i = 0; i < 300 && sent.getStatus() != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, sent.getStatus());
        assertTrue(PingChatControl.getSentMessageTimes(chats).isEmpty());
    }
}
