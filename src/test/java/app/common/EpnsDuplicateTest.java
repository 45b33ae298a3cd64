/*
 * Checks that EpnsCommunicator drops a publish packet flagged as duplicate when its id was already
 * seen, but passes on a flagged packet whose id is new. The test starts the emulator, a
 * persistence helper and a local XmsServer. It registers and authorizes a ClientSession, then
 * connects with an anonymous EpnsListener that records each shown message text and each connected
 * host. Packets built by publish go straight into onMessage, and the recorded texts are compared
 * after stop.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

import app.account.RestfulServiceFactory;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.PushMessage;
import persistence.PersistenceHelperFactory;
import protocol.PacketHeader;
import protocol.message.PublishMessage;
import xmsserver.XmsServer;

/** The EPNS client, connected to the chat server stand-in, shows a message sent again as duplicate only once. */
public class EpnsDuplicateTest {

    /**
     * Builds the packet from a two-byte id, 32 zero bytes and a percent-encoded payload whose
     * e_message value is the text the listener later reads with getParameter("message"). The
     * header byte is 8 shifted into the high four bits, plus 8 in the low bits for a duplicate:
     * 0x80 normally and 0x88 when flagged.
     */
    private static PublishMessage publish(int id, boolean duplicate, String text) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(id);
        out.write(new byte[32]);
        out.write(("e_type%3D200%3Be_message%3D" + text + "%3B").getBytes("UTF-8"));
        PublishMessage packet = new PublishMessage(new PacketHeader((byte) (8 << 4 | (duplicate ? 8 : 0))));
        packet.read(new DataInputStream(new ByteArrayInputStream(body.toByteArray())), body.size());
        return packet;
    }

    @Test
    public void aPublishSentAgainAsDuplicateIsShownOnceButAnUnseenDuplicateIsShown() throws Exception {
        org.microemu.app.Headless.main(new String[0]);
        PersistenceHelperFactory.createPersistenceHelper("test");
        XmsServer server = new XmsServer(XmsServer.defaults());
        server.start();
        try {
            ClientSession session = new ClientSession("EpnsDuplicateTest");
            session.load("ralnerex.epns.client.id", "ralnerex.epns.client.secret");
            session.generateCredentials();
            RestfulServiceFactory.registerCredential(session);
            RestfulServiceFactory.authorize(session);
            final Vector shown = new Vector(), connected = new Vector();
            EpnsListener checker = new EpnsListener() {
                public void onUserInfo(PushMessage message) {
                    shown.addElement(message.getParameter("message"));
                }

                public void onStatus(String host) {
                    connected.addElement(host);
                }
            };
            EpnsCommunicator epns = new EpnsCommunicator(checker, checker, (byte) 0);
            epns.connect(null, session.getProperty("client_id"), session.getProperty("access_token"), null, false);
            // Waits up to 300 × 50 ms, about 15 s, for onStatus; the loop ends early once a host
            // is recorded and does not fail if none arrives.
            for (int i = 0; i < 300 && connected.isEmpty(); i++) {
                Thread.sleep(50);
            }

            // Id 7 unflagged, then id 7 flagged: only the first of these may be shown. Id 8 is
            // flagged but has not been seen, so it is shown too, which gives two texts in this
            // order.
            epns.onMessage(publish(7, false, "first"));
            epns.onMessage(publish(7, true, "first"));
            epns.onMessage(publish(8, true, "second"));
            epns.stop();

            assertEquals(2, shown.size());
            assertEquals("first", shown.elementAt(0));
            assertEquals("second", shown.elementAt(1));
        } finally {
            // Cleanup runs even when an assertion fails and removes the entry stored under the
            // name the session was created with.
            server.stop();
            PersistenceHelperFactory.getPersistenceHelper().removeEntry("EpnsDuplicateTest");
        }
    }
}
