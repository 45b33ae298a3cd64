/*
 * Runs the connection tasks on one app started once, in name order: login, push registration,
 * sleep with the hand-off to the background MIDlet, a message notified while asleep, waking, and
 * error dialogs. Steps share static state: the chat events gathered by a listener added at start,
 * the messages relayed to the background MIDlet, and standard output captured from the moment
 * sleep begins. The await helper polls a condition, and later steps depend on the state earlier
 * ones leave.
 */
package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import app.account.ConnectionState;
import app.account.RestfulServiceFactory;
import app.chatui.AlertDialog;
import app.common.EpnsListener;
import app.event.Placement;
import app.util.EncodingUtil;
import chat.ChatMessage;
import com.ralnerex.epns.utils.EpnsPushConfiguration;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.nokia.utils.NokiaMidletMessagesServer;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ProtocolException;
import event.ChatEvent;
import persistence.PersistenceHelperFactory;
import ping.contact.PingContactControl;
import resources.Strings;
import ui.list.DialogButton;
import ui.list.Form;
import ui.list.UiThread;
import xmsserver.XmsServer;

/**
 * The connection jobs of the running app (MicroEmulator Headless, XmsMIDlet with the JAD) for a registered user,
 * against the chat server stand-in, with the background MIDlet's side in the same process: the login at start (J04),
 * push registration 3 s later (J08), sleep and the hand-off to the background MIDlet (J06), a message notified by
 * the background MIDlet while the app sleeps (J09; in one process it does not see the app run, so it notifies as for
 * a closed app: the launch note with the text), waking up, then a server error shown and a fatal one that exits the
 * app (J05). The steps run in this order on one application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionJobsTest {
    /**
     * The running test server, used for user listings and for sending texts.
     */
    static XmsServer server;
    static XmsControl control;
    /**
     * Error messages that reach the background MIDlet's listener, recorded by the wrapper
     * installed in the sleep step.
     */
    static final Vector toBackground = new Vector();
    /**
     * Data of every chat event the app receives, gathered from start so the message sent while
     * asleep can be found after waking.
     */
    static final Vector chats = new Vector();
    static final PrintStream stdout = System.out;
    /**
     * Captures standard output from the sleep step on, to search for connection, launch and
     * acknowledgement lines.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startTheAppOfARegisteredUser() throws Exception {
        RegisteredApp.start();
        server = RegisteredApp.server;
        control = XmsControl.requireInstance();
        // The listener is added once, before any step, so no event after login is missed.
        control.client.getChatControl().addListener(new EpnsListener() {
            public void onChunk(ChatEvent event) {
                chats.addElement(event.getData());
            }
        });
    }

    @AfterClass
    public static void stop() {
        // Restores standard output first in case a step failed before restoring it.
        System.setOut(stdout);
        RegisteredApp.stop();
    }

    private static void await(String what, Condition c) throws InterruptedException {
        // Polls every 50 ms at most 600 times, about 30 seconds, then checks once more so a
        // timeout fails with the description.
        for (int i = 0; i < 600 && !c.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, c.holds());
    }

    interface Condition {
        boolean holds();
    }

    private static Form awaitForm(final Class type) throws InterruptedException {
        await("a " + type.getName() + " is shown", new Condition() {
            public boolean holds() {
                return type.isInstance(UiThread.getInstance().getCurrent());
            }
        });
        return UiThread.getInstance().getCurrent();
    }

    /** The colour in the middle of what the device shows. */
    private static int centrePixel() {
        // Paints the current GameCanvas into an offscreen image of the same size and reads the one
        // pixel at its centre; the mask drops alpha so black is 0.
        GameCanvas shown = (GameCanvas) Display.getDisplay(control.midlet).getCurrent();
        Image image = Image.createImage(shown.getWidth(), shown.getHeight());
        shown.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, shown.getWidth() / 2, shown.getHeight() / 2, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static String users() {
        try {
            // Wraps IOException because Condition.holds cannot throw checked exceptions.
            return server.command("users");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean connected() {
        return control.client.getDispatcher() == ConnectionState.CONNECTED;
    }

    @Test
    public void a_j04TheRegisteredAppLogsInAtStart() throws Exception {
        await("connected", new Condition() {
            public boolean holds() {
                return connected();
            }
        });
        // The user id is followed by a space in the server's listing, so a longer id sharing the
        // prefix does not match.
        assertTrue(server.command("users").contains(control.client.getSession().getProperty("userId") + " "));
        assertNotNull(control.client.getSession().getProperty("hash"));
    }

    @Test
    public void b_j08PushRegistrationOverEpnsThenPushSettingsOnTheLine() throws Exception {
        await("push settings sent", new Condition() {
            public boolean holds() {
                // The server's user line shows push=EPNS once the app has sent its push settings;
                // the session then also holds a registration id.
                return users().contains("push=EPNS");
            }
        });
        assertNotNull(control.client.getSession().getProperty("PUSH_REGISTRATION_ID"));
    }

    @Test
    public void bb_j08ThePushClientRegisteredOnceKeepsItsStoredCredentials() throws Exception {
        // A separate push client session, loaded with its stored client id and secret; registering
        // again must keep the stored key.
        ClientSession epns = new ClientSession("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
        epns.load("ralnerex.epns.client.id", "ralnerex.epns.client.secret");
        String key = epns.getProperty("key");
        EpnsPushConfiguration.registerClient(epns);
        assertEquals(key, epns.getProperty("key"));
    }

    @Test
    public void c_j06AsleepTheAppDisconnectsDarkensAndTellsTheBackgroundMidletToPoll() throws Exception {
        // Wraps the messages server so each error message for the background MIDlet is also
        // recorded in toBackground; it is installed before the background MIDlet is created.
        BrandServiceLocator.getInstance().messagesServer = new NokiaMidletMessagesServer() {
            public void register(final EpnsListener midlet) {
                super.register(new EpnsListener() {
                    public void onError(String message) {
                        toBackground.addElement(message);
                        midlet.onError(message);
                    }
                });
            }
        };
        new XmsBackgroundMIDlet();
        // Read before sleep, and asserted non-zero at the end, so a dark centre proves that the
        // screen changed.
        int before = centrePixel();
        System.setOut(new PrintStream(printed, true));

        // Starts sleep mode; the app must then be disconnected, the background MIDlet told to
        // start polling, and an EPNS connection acknowledgement printed.
        control.sleepModeControl.onPoll();
        await("asleep, the background MIDlet connected to EPNS", new Condition() {
            public boolean holds() {
                return control.client.getDispatcher() == ConnectionState.DISCONNECTED && toBackground.contains("### start polling ###")
                        && printed.toString().contains("onConnectionAck 0");
            }
        });
        await("the screen is dark", new Condition() {
            public boolean holds() {
                return centrePixel() == 0;
            }
        });
        assertTrue(before != 0);
    }

    @Test
    public void d_j09WhileTheAppSleepsAMessageArrivesOverEpnsAndTheBackgroundMidletNotifiesIt() throws Exception {
        // The server sends Bob's text to this user; the private-use character appears as ":)" in
        // the note asserted below.
        server.command("text " + control.client.getSession().getProperty("userId") + " Bob hi \uE001");
        await("notified and acknowledged", new Condition() {
            public boolean holds() {
                return printed.toString().contains("launch of MIDlet-1") && printed.toString().contains("sendMessage protocol.message.AckMessage");
            }
        });
        // Standard output is restored before the assertion so later output is not captured.
        System.setOut(stdout);
        // The note text appears URL-encoded in the printed output.
        assertTrue(printed.toString(), printed.toString().contains("note: " + EncodingUtil.urlEncode("Bob sent you a message:\nhi :)")));
    }

    @Test
    public void e_j06AKeyWakesTheAppWhichReconnectsAndGetsTheMessage() throws Exception {
        // isReady must hold; the app then reconnects, and the background MIDlet receives stop
        // polling.
        assertTrue(control.sleepModeControl.isReady());
        await("awake and connected", new Condition() {
            public boolean holds() {
                return connected() && toBackground.contains("### stop polling ###");
            }
        });
        await("the message waiting on the server arrived", new Condition() {
            public boolean holds() {
                // Scans every gathered chunk for a ChatMessage starting with "hi ", the text sent
                // while the app slept.
                for (int i = 0; i < chats.size(); i++) {
                    if (chats.elementAt(i) instanceof ChatMessage && ((ChatMessage) chats.elementAt(i)).getMessage().startsWith("hi ")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void f_j05AServerErrorIsShown() throws Exception {
        ((PingContactControl) control.client.getContactControl()).addContact("nobody");
        // The contact added above is unknown to the server, and the error comes back as an alert
        // whose first button is OK; choosing it returns to the main screen.
        Form dialog = awaitForm(AlertDialog.class);
        assertEquals(Strings.getInstance().getString("ok", "ok"), dialog.get(0).label);
        RegisteredApp.choose(dialog.get(0).label);
        awaitForm(app.chatui.MainScreen.class);
    }

    @Test
    public void g_j05AFatalErrorDialogExitsTheApp() throws Exception {
        final XmsMIDlet midlet = control.midlet;
        // An ACCOUNT_BLOCKED protocol error given to the error handler brings up a dialog whose
        // exit choice ends the app.
        control.errorHandler.isAllowed(new ProtocolException(512, "ACCOUNT_BLOCKED", "XMS", "blocked", null, null));
        awaitForm(AlertDialog.class);
        RegisteredApp.choose(Strings.getInstance().getString("exit", "exit"));
        await("the MIDlet is destroyed", new Condition() {
            public boolean holds() {
                // MIDletBridge holds no context for a destroyed MIDlet.
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
        // After the exit the client must be disconnected.
        assertSame(ConnectionState.DISCONNECTED, control.client.getDispatcher());
    }
}
