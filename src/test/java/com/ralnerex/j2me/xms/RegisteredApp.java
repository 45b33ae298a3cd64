package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import app.account.AccountControl;
import app.account.BaseCommunicator;
import app.account.ConnectionState;
import app.account.RestfulServiceFactory;
import app.common.EpnsListener;
import app.event.Placement;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.MessageDispatcher;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.Sdk;
import event.ConnectionStatusEvent;
import persistence.PersistenceHelperFactory;
import ping.XmsCommand;
import ping.contact.PingContactControl;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.UiThread;
import xmsserver.XmsServer;

/**
 * For the tests of the chat jobs: the running app (MicroEmulator Headless, XmsMIDlet with the JAD) of a registered user
 * against the chat server stand-in in this process, and other users, each a client of its own (session, dispatcher,
 * communicator) that records the pushes it is told. Keys and commands reach the shown form on the UI thread.
 */
public final class RegisteredApp {
    public static XmsServer server;
    public static XmsControl control;

    public interface Condition {
        boolean holds();
    }

    /** Another user: registered, bound with group chat capabilities, its pushes recorded. */
    public static final class User implements EpnsListener {
        public final ClientSession session;
        public final BaseCommunicator line;
        public final String id;
        final Vector pushes = new Vector();
        volatile ConnectionState state;

        User(String name) throws Exception {
            session = new ClientSession("RegisteredApp." + name);
            session.load("ralnerex.client.id", "ralnerex.client.secret");
            session.setProperty("e_capabilities", "33");
            session.generateCredentials();
            RestfulServiceFactory.registerCredential2(session);
            MessageDispatcher dispatcher = new MessageDispatcher();
            dispatcher.fallbackHandler = this;
            AccountControl events = new AccountControl();
            events.addListener(this);
            line = new BaseCommunicator(session, dispatcher, events);
            line.setActive(false);
            await(name + " bound", new Condition() {
                public boolean holds() {
                    return state == ConnectionState.CONNECTED;
                }
            });
            id = session.getProperty("userId");
            app.profile.ProfileDemographics.updateName(name, "Test", session);
            line.onAction(new com.ralnerex.sdk.Action(XmsCommand.REQUEST_CONTACT, params("e_user", me())));
        }

        public void onAccountChanged(PushMessage message) {
            pushes.addElement(message);
        }

        public void onEvent(ConnectionStatusEvent event) {
            state = event.newStatus;
        }

        public void send(String to, String text, String msgid) {
            line.onAction(Sdk.createAction(XmsCommand.SEND_MESSAGE, params("e_user", to, "e_message", text, "e_msgid", msgid)));
        }

        /** The push of the type whose parameter key holds value, waited for. */
        public PushMessage push(final int type, final String key, final String value) throws InterruptedException {
            final PushMessage[] found = new PushMessage[1];
            await("a push " + type + " with " + key + "=" + value, new Condition() {
                public boolean holds() {
                    for (int j = 0; j < pushes.size(); j++) {
                        PushMessage m = (PushMessage) pushes.elementAt(j);
                        if (m.type == type && value.equals(m.getParameter(key))) {
                            found[0] = m;
                        }
                    }
                    return found[0] != null;
                }
            });
            return found[0];
        }
    }

    static Hashtable params(String... kv) {
        Hashtable p = new Hashtable();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** The app of a registered user, shown with its main screen and connected. */
    public static void start() throws Exception {
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("xms-chats").toString());
        org.microemu.app.Headless.main(new String[0]);
        EpnsListener store = PersistenceHelperFactory.createPersistenceHelper("test");
        store.removeEntry("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
        server = new XmsServer(XmsServer.defaults());
        server.start();
        ClientSession session = new ClientSession();
        session.load("ralnerex.client.id", "ralnerex.client.secret");
        session.generateCredentials();
        RestfulServiceFactory.registerCredential2(session);
        RestfulServiceFactory.authorize(session);
        RegistrationPersistence registration = new RegistrationPersistence(store, session);
        registration.setState(RegistrationController.EXIT);
        registration.markRegistrationFinished();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "xms.jad", XmsMIDlet.class.getName()});
        await("the main screen", new Condition() {
            public boolean holds() {
                return UiThread.getInstance().getDispatcher() instanceof app.chatui.MainScreen;
            }
        });
        control = XmsControl.requireInstance();
        app.util.Logger.setLevel(2); // DEBUG-TMP
        await("connected", new Condition() {
            public boolean holds() {
                return control.client.getDispatcher() == ConnectionState.CONNECTED;
            }
        });
    }

    public static void stop() {
        com.ralnerex.sdk.PushMessageChecker.getInstance().stopChecker();
        server.stop();
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("com.ralnerex.sdk.ClientSession.CLIENT_SESSION");
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("Registration Persistence");
    }

    public static String me() {
        return control.client.getSession().getProperty("userId");
    }

    /** A new user who asks the app's user for contact: each is a contact of the other. */
    public static User friend(String name) throws Exception {
        final User u = new User(name);
        await(name + " is a contact", new Condition() {
            public boolean holds() {
                return ((PingContactControl) control.client.getContactControl()).getContact2(u.id) != null;
            }
        });
        return u;
    }

    /** Waits up to 10 s for the condition; the app is kept awake meanwhile. */
    public static void await(String what, Condition c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.holds(); i++) {
            if (control != null) {
                control.store.wakeUp();
            }
            Thread.sleep(50);
        }
        assertTrue(what, c.holds());
    }

    public static Form shown() {
        return UiThread.getInstance().getDispatcher();
    }

    /** A key pressed and released on the shown form (-3 left, -4 right, -5 fire, -1 up, -2 down). */
    public static void key(final int code) throws InterruptedException {
        control.store.wakeUp();
        UiThread.getInstance().post(new Runnable() {
            public void run() {
                shown().keyPressed(code);
                shown().keyReleased(code);
            }
        });
        Thread.sleep(200);
    }

    /** Runs the command of the shown form that has the label, as its soft key or menu item does. */
    public static void choose(String label) throws InterruptedException {
        control.store.wakeUp();
        final Form f = shown();
        for (int i = 0; i < f.commandCount(); i++) {
            final DialogButton cmd = f.get(i);
            if (label.equals(cmd.label)) {
                UiThread.getInstance().post(new Runnable() {
                    public void run() {
                        f.dispatchCommand(cmd, new Placement(cmd, null, -1, -1));
                    }
                });
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + f);
    }

    /** How many pixels of what the device shows are within 40 of the colour in each of red, green and blue. */
    public static int pixels(int rgb) {
        GameCanvas shown = (GameCanvas) Display.getDisplay(control.midlet).getCurrent();
        Image image = Image.createImage(shown.getWidth(), shown.getHeight());
        shown.paint(image.getGraphics());
        int[] all = new int[shown.getWidth() * shown.getHeight()];
        image.getRGB(all, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            int d = 0;
            for (int s = 0; s < 24; s += 8) {
                d = Math.max(d, Math.abs((all[i] >> s & 0xff) - (rgb >> s & 0xff)));
            }
            n += d < 40 ? 1 : 0;
        }
        return n;
    }

    /** A click (pointer pressed and released) in the middle of the component. */
    public static void click(final Drawable d) throws InterruptedException {
        control.store.wakeUp();
        UiThread.getInstance().post(new Runnable() {
            public void run() {
                int x = d.getAbsoluteX() + d.getWidth() / 2, y = d.getAbsoluteY() + d.getHeight() / 2;
                shown().onMove(x, y);
                shown().onFling(x, y);
            }
        });
        Thread.sleep(200);
    }

    /** The first component of the type on the shown form. */
    public static Drawable find(Class type) {
        return find(shown(), type);
    }

    static Drawable find(Drawable d, Class type) {
        if (type.isInstance(d)) {
            return d;
        }
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            Drawable found = find(((Container) d).getChild(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
