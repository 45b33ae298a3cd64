/*
 * Runs an ordered series of end-to-end checks against a local XmsServer, with the program's
 * PingClient as A and a bare BaseCommunicator as B, each reporting to its own Recorder. The class
 * setup starts the headless device, clears A's stored session, starts the server and brings both
 * clients online. All tests share that static state, so NAME_ASCENDING order matters: b and c need
 * B online, d closes B, and e to h act on A alone, with f and h taking it offline. Recorder lists
 * are filled by listener callbacks and polled in 50 ms steps until a match turns up or the wait
 * times out.
 */
package ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.account.AccountControl;
import app.account.BaseCommunicator;
import app.account.ConnectionState;
import app.account.RestfulServiceFactory;
import app.common.EpnsListener;
import app.poll.ConnectedMessageChecker;
import chat.ChatMessage;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.MessageDispatcher;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.Sdk;
import com.ralnerex.sdk.TransportFactory;
import event.ChatEvent;
import event.ConnectionStatusEvent;
import persistence.PersistenceHelperFactory;
import ping.contact.PingChatControl;
import xmsserver.XmsServer;

/**
 * Two users of the chat server stand-in: A is the program's PingClient (its own session, model and handlers), B a
 * second client's view through a plain BaseCommunicator with its own session and dispatcher (a second PingClient
 * would share A's static model and connection factory). Both register, log in over the line socket and bind (J04); a
 * text of each reaches the other and its delivered (202) and read (204) states come back (J23, J25). Then A alone:
 * it logs in again when the server drops its line or refuses a response signed with a wrong secret (J04), and while
 * disconnected the waiting message count brings it back online (J07).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PingClientMessagingTest {

    /** What a client is told: pushes, connection states and chat events. */
    static final class Recorder implements EpnsListener {
        /**
         * Holds every PushMessage passed to onAccountChanged, in arrival order. push() only scans
         * it and never removes entries, so a later search can match a push that arrived earlier.
         */
        final Vector pushes = new Vector();
        final Vector chats = new Vector();
        /**
         * Holds each new connection state in order. Tests clear it before dropping the line, so
         * awaitReconnect sees only the states of that reconnect.
         */
        final Vector states = new Vector();
        /**
         * Holds the latest state. It is volatile so that a polling loop reads the most recent
         * value written by the listener call.
         */
        volatile ConnectionState state;

        public void onAccountChanged(PushMessage message) {
            pushes.addElement(message);
        }

        public void onEvent(ConnectionStatusEvent event) {
            state = event.newStatus;
            states.addElement(event.newStatus);
        }

        public void onChunk(ChatEvent event) {
            chats.addElement(event);
        }

        /**
         * Polls up to 200 times, 50 ms apart (about 10 seconds), for a push of the given type
         * whose parameter key equals value. The whole list is rescanned each round, so the
         * earliest matching push wins. Calling value.equals means a push without that parameter
         * never matches.
         */
        PushMessage push(int type, String key, String value) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                for (int j = 0; j < pushes.size(); j++) {
                    PushMessage m = (PushMessage) pushes.elementAt(j);
                    if (m.type == type && value.equals(m.getParameter(key))) {
                        return m;
                    }
                }
                Thread.sleep(50);
            }
            // On timeout the message states the search and lists every push seen, which shows what
            // arrived instead.
            throw new AssertionError("no push " + type + " with " + key + "=" + value + " in " + pushes);
        }

        /**
         * Uses the same 10-second poll over chat events. Only events whose data is a ChatMessage
         * with exactly this text match; other event data is skipped.
         */
        ChatMessage chat(String text) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                for (int j = 0; j < chats.size(); j++) {
                    Object data = ((ChatEvent) chats.elementAt(j)).getData();
                    if (data instanceof ChatMessage && text.equals(((ChatMessage) data).getMessage())) {
                        return (ChatMessage) data;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no chat message " + text);
        }
    }

    /**
     * The setup fills these once, and each later test relies on what the tests before it left
     * behind.
     */
    static XmsServer server;
    static PingClient a;
    static BaseCommunicator b;
    static ClientSession bSession;
    static final Recorder aSeen = new Recorder(), bSeen = new Recorder();

    @BeforeClass
    public static void twoUsersLogIn() throws Exception {
        // Starts the headless device before any client or persistence code runs.
        org.microemu.app.Headless.main(new String[0]);
        // Removes A's stored client session from the "test" store, so A does not start from a
        // session left by an earlier run.
        PersistenceHelperFactory.createPersistenceHelper("test").removeEntry("com.ralnerex.sdk.ClientSession.CLIENT_SESSION");
        server = new XmsServer(XmsServer.defaults());
        server.start();

        a = new PingClient(new TransportFactory(), "test");
        a.getChatControl().addListener(aSeen);
        a.getAccountControl().addListener(aSeen);
        a.login();
        a.connectSynchronously();

        // B gets its own named session, credentials and dispatcher, so its user id differs from
        // A's, which test a checks.
        bSession = new ClientSession("PingClientMessagingTest.B");
        bSession.load("ralnerex.client.id", "ralnerex.client.secret");
        bSession.generateCredentials();
        RestfulServiceFactory.registerCredential(bSession);
        MessageDispatcher dispatcher = new MessageDispatcher();
        // Pushes the dispatcher has no handler for go to bSeen, which is how B's pushes get
        // recorded.
        dispatcher.fallbackHandler = bSeen;
        AccountControl events = new AccountControl();
        events.addListener(bSeen);
        b = new BaseCommunicator(bSession, dispatcher, events);
        b.setActive(false);
        // Waits up to 600 × 50 ms, about 30 seconds, for B to report CONNECTED. Nothing is
        // asserted here; test a checks the result.
        for (int i = 0; i < 600 && bSeen.state != ConnectionState.CONNECTED; i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stop() {
        // Takes A offline before stopping the server. It then removes both stored sessions: A's by
        // its entry name and B's by the name its ClientSession was given.
        a.disconnect();
        server.stop();
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("com.ralnerex.sdk.ClientSession.CLIENT_SESSION");
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("PingClientMessagingTest.B");
    }

    @Test
    public void a_bothUsersAreBoundWithTheirOwnIds() {
        assertSame(ConnectionState.CONNECTED, a.getDispatcher());
        assertSame(ConnectionState.CONNECTED, bSeen.state);
        // Each session must hold a hash, and the two user ids must differ, so B is a second user
        // and not A's session again.
        assertNotNull(a.getSession().getProperty("hash"));
        assertNotNull(bSession.getProperty("hash"));
        assertFalse(a.getSession().getProperty("userId").equals(bSession.getProperty("userId")));
    }

    @Test
    public void b_aTextFromTheProgramIsDeliveredToTheOtherClient() throws Exception {
        // B's user id was set on its session by the setup and addresses A's text.
        String bId = bSession.getProperty("userId");
        ((PingChatControl) a.getChatControl()).sendChatMessage(null, bId, "hello from A");
        // A's own listener receives the sent ChatMessage. The test keeps it to read its id and
        // follow its status.
        ChatMessage sent = aSeen.chat("hello from A");

        // B sees the text as a push of type 200. Its from parameter must be A's user id and its
        // msgid must be the id of A's sent message.
        PushMessage got = bSeen.push(200, "message", "hello from A");
        assertEquals(a.getSession().getProperty("userId"), got.getParameter("from"));
        assertEquals(sent.getMessageId(), got.getParameter("msgid"));
        // B's communicator acknowledged the push: the sender's message turns delivered
        for (int i = 0; i < 300 && sent.getStatus() != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, sent.getStatus());
    }

    @Test
    public void c_aTextFromTheOtherClientArrivesAndItsDeliveredAndReadStatesReturn() throws Exception {
        String aId = a.getSession().getProperty("userId");
        // B sends through onAction with e_user, e_message and e_msgid. The test chooses the id b-1
        // itself so the later delivered and read pushes can be matched to it.
        Hashtable params = new Hashtable();
        params.put("e_user", aId);
        params.put("e_message", "hello from B");
        params.put("e_msgid", "b-1");
        b.onAction(Sdk.createAction(XmsCommand.SEND_MESSAGE, params));

        ChatMessage received = aSeen.chat("hello from B");
        assertEquals(bSession.getProperty("userId"), received.getFrom());
        // A push of type 202 for b-1 shows that A's client reported the text delivered; push()
        // throws if it never comes.
        bSeen.push(202, "msgid", "b-1");

        // A marks the text read by sending READ_MESSAGES to B's user with the message id as A
        // received it. B must then get a push of type 204 listing b-1, sent from A's user id.
        Hashtable read = new Hashtable();
        read.put("e_user", bSession.getProperty("userId"));
        read.put("e_msgids", received.getMessageId());
        a.sendAction(Sdk.createAction(XmsCommand.READ_MESSAGES, read));
        assertEquals(aId, bSeen.push(204, "msgids", "b-1").getParameter("from"));
    }

    /** Waits until A went through DISCONNECTED and is CONNECTED again. */
    private static void awaitReconnect() throws InterruptedException {
        // Waits up to 900 × 50 ms, about 45 seconds. The states list must have been cleared before
        // the drop, or an older DISCONNECTED would satisfy the first half of the condition.
        for (int i = 0; i < 900 && !(aSeen.states.contains(ConnectionState.DISCONNECTED) && a.getDispatcher() == ConnectionState.CONNECTED); i++) {
            Thread.sleep(50);
        }
        assertTrue(aSeen.states.contains(ConnectionState.DISCONNECTED));
        assertSame(ConnectionState.CONNECTED, a.getDispatcher());
    }

    @Test
    public void d_j04WhenTheServerDropsTheLineTheClientLogsInAgainToTheSameSession() throws Exception {
        b.close2(); // B signs off: the two communicators share the program's one connection factory
        // The hash is taken before the drop and must be unchanged afterwards, showing that A
        // logged in again to the same session.
        String hash = a.getSession().getProperty("hash");
        aSeen.states.removeAllElements();
        // Asks the server, through its command interface, to drop A's line.
        server.command("drop " + a.getSession().getProperty("userId"));
        awaitReconnect();
        assertEquals(hash, a.getSession().getProperty("hash"));
    }

    @Test
    public void e_j04AResponseSignedWithAWrongSecretIsRefusedAndTheClientAuthorizesAgain() throws Exception {
        String token = a.getSession().getProperty("access_token");
        // Takes the part of the token after its last '|', then replaces that part's first two
        // characters with 00, or with 11 when they already are 00. For example, 9fab becomes 00ab
        // and 00ab becomes 11ab, so the forged token differs from the original only there.
        String secret = token.substring(token.lastIndexOf('|') + 1);
        String forged = token.substring(0, token.lastIndexOf('|') + 1) + (secret.startsWith("00") ? "11" : "00") + secret.substring(2);
        a.getSession().setProperty("access_token", forged);
        aSeen.states.removeAllElements();
        server.command("drop " + a.getSession().getProperty("userId"));
        awaitReconnect();
        String renewed = a.getSession().getProperty("access_token");
        // The token after reconnecting must be neither the forged one nor the original, so A
        // obtained a new one.
        assertFalse(renewed.equals(forged) || renewed.equals(token));
    }

    @Test
    public void f_j07WhileDisconnectedTheWaitingMessageCountIsPolledAndAWaitingMessageBringsTheConnectionBack() throws Exception {
        // A is taken offline first, so the text the server receives has to wait for it.
        a.disconnect();
        server.command("text " + a.getSession().getProperty("userId") + " Bob while you were away");
        // Runs one check of the waiting count. With a text waiting, A must reconnect and receive
        // it; aSeen.chat waits up to 10 seconds for that.
        new ConnectedMessageChecker(a).checkForMessages();
        aSeen.chat("while you were away");
        assertSame(ConnectionState.CONNECTED, a.getDispatcher());
    }

    @Test
    public void g_theDisplayNameOfAFirstNameAloneIsThatFirstName() {
        a.getSession().setProperty("firstName", "Anna");
        a.getSession().setProperty("lastName", null);
        assertEquals("Anna", a.getDisplayName());
    }

    @Test
    public void h_j07APictureWaitingWhileDisconnectedIsCounted() throws Exception {
        a.disconnect();
        // The count is read before and after the command, so messages still waiting from earlier
        // tests don't affect the result. The picture must raise the count by exactly one, with no
        // wait between the command and the assertion.
        int before = a.getPendingMessageCount();
        server.command("picture " + a.getSession().getProperty("userId") + " Bob src/test/resources/picture.jpg");
        assertEquals(before + 1, a.getPendingMessageCount());
    }
}
