package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.json.JSONObject;

import app.account.ConnectionState;
import app.account.RestfulServiceFactory;
import app.common.EpnsListener;
import app.event.Placement;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ConfigInfo;
import persistence.PersistenceHelperFactory;
import ping.contact.PingContactControl;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.UiThread;
import xmsserver.XmsServer;

/**
 * For the tests of the chat jobs: the running app (MicroEmulator Headless, XmsMIDlet with the JAD) of a registered user
 * against the chat server stand-in in this process, and other users of the stand-in. Keys, clicks and commands reach the
 * shown form on the UI thread.
 */
public final class RegisteredApp {
    public static XmsServer server;
    public static XmsControl control;

    public interface Condition {
        boolean holds();
    }

    /** Another user: a client of the stand-in's REST services and line socket of its own (so no state of the app is
     * shared), registered, named "<name> Test", bound with group chat capabilities; it acknowledges and records the
     * pushes it is told. */
    public static final class User implements Runnable {
        public final String id;
        private final Socket socket;
        private final BufferedReader in;
        private final Vector pushes = new Vector();
        private int cid;

        User(String name) throws Exception {
            // nanoTime makes key and secret unique, so each User registers as a new client.
            String url = ConfigInfo.getValue("ralnerex.restfulservices.url"), client = ConfigInfo.getValue("ralnerex.client.id");
            String login = "client_id=" + client + "&client_secret=" + ConfigInfo.getValue("ralnerex.client.secret") + "&key=" + name
                    + System.nanoTime() + "&secret=" + System.nanoTime();
            id = new JSONObject(post(url + "/api/1/register/client-generated.json", login)).getString("userId");
            String token = new JSONObject(post(url + "/api/1/authorize/client-generated.json", login)).getString("access_token");
            // "+" is a form-encoded space, so the name becomes "<name> Test".
            post(url + "/me/demographics.json", "access_token=" + URLEncoder.encode(token, "UTF-8") + "&first_name=" + name
                    + "&last_name=Test&name=" + name + "+Test");
            socket = new Socket("127.0.0.1", Integer.parseInt(ConfigInfo.getValue("ralnerex.server.port")));
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            send("e_action=handshake");
            // The challenge is taken from the first line after the handshake: URL-decoded, then
            // Base64-decoded. The regex expects a ';' after the value.
            String challenge = new String(Base64.getDecoder().decode(URLDecoder.decode(in.readLine().replaceAll(".*e_challenge=([^;]*);.*",
                    "$1"), "UTF-8")), "UTF-8");
            // The access token is '|'-separated: part 1 goes into the signed text, and part 2 is
            // the HMAC key in hex.
            String[] t = token.split("\\|");
            String signed = "clientid=" + client + "&" + challenge + "&token=" + t[1] + "&v=1.0";
            Mac mac = Mac.getInstance("HmacSHA1");
            // Two hex digits make one byte, e.g. "0aff" gives {0x0a, (byte) 0xff}.
            byte[] key = new byte[t[2].length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(t[2].substring(2 * i, 2 * i + 2), 16);
            }
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            StringBuilder sig = new StringBuilder();
            // The MAC is taken over the signed text with every '&' removed, but the text is sent
            // with them. The signature is two lower-case hex digits per byte.
            for (byte b : mac.doFinal(signed.replace("&", "").getBytes("UTF-8"))) {
                sig.append(String.format("%02x", b));
            }
            send("e_action=challenge_response_bind;e_clientid=" + client + ";e_capabilities=33;e_response="
                    + URLEncoder.encode(Base64.getEncoder().encodeToString((signed + "&sig=" + sig).getBytes("UTF-8")), "UTF-8"));
            // The bind reply is read here before the reader thread starts. Afterwards that thread
            // consumes every line.
            assertTrue(in.readLine().contains("e_result=OK"));
            Thread reader = new Thread(this);
            reader.setDaemon(true);
            reader.start();
            // This is sent after the reader starts, so the pushes it causes are acknowledged.
            send("e_action=request_contact;e_user=" + me());
        }

        private static String post(String url, String form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Writing a body makes this a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                // "\\A" reads the whole body as one token; an empty body throws
                // NoSuchElementException.
                return s.useDelimiter("\\A").next();
            }
        }

        /** Sends one action line ("k=v;k=v", values URL-encoded). */
        public synchronized void send(String action) throws IOException {
            // This is synchronized because the reader thread sends acks while tests send actions.
            // The cid counts lines from 1.
            socket.getOutputStream().write((action + ";e_cid=" + ++cid + "\n").getBytes("UTF-8"));
        }

        public void send(String to, String text, String msgid) throws IOException {
            send("e_action=send_message;e_user=" + to + ";e_msgid=" + msgid + ";e_message=" + URLEncoder.encode(text, "UTF-8"));
        }

        public void run() {
            try {
                for (String line; (line = in.readLine()) != null;) {
                    // A push is "type:seq:…:…:params". A limit of 5 keeps any ':' inside the
                    // parameters.
                    String[] part = line.split(":", 5);
                    // Lines starting with '#' or with fewer than five parts are neither recorded
                    // nor acknowledged.
                    if (!line.startsWith("#") && part.length == 5) {
                        Hashtable p = new Hashtable();
                        p.put("type", part[0]);
                        for (String kv : part[4].split(";")) {
                            // The value is everything after the first '='.
                            p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
                        }
                        pushes.addElement(p);
                        // Each recorded push is acknowledged with its sequence number.
                        send("e_action=ack;e_msgseq=" + part[1]);
                    }
                }
            } catch (IOException closed) {
            }
        }

        /** The parameters of the push of the type whose parameter key holds value, waited for. */
        public Hashtable push(final int type, final String key, final String value) throws InterruptedException {
            // An array lets the anonymous condition hand back the match. The loop does not stop,
            // so the latest matching push wins.
            final Hashtable[] found = new Hashtable[1];
            await("a push " + type + " with " + key + "=" + value + " to " + id, new Condition() {
                public boolean holds() {
                    for (int j = 0; j < pushes.size(); j++) {
                        Hashtable m = (Hashtable) pushes.elementAt(j);
                        if (m.get("type").equals(String.valueOf(type)) && value.equals(m.get(key))) {
                            found[0] = m;
                        }
                    }
                    return found[0] != null;
                }
            });
            return found[0];
        }
    }

    /** The app of a registered user, shown with its main screen and connected. */
    public static void start() throws Exception {
        // a file system, record stores and localmsg/MIDlet records of this run only
        String home = Files.createTempDirectory("xms-chats").toString();
        // Both are set before the emulator starts, which is what keeps its files and records to
        // this run.
        System.setProperty("java.io.tmpdir", home);
        System.setProperty("user.home", home);
        org.microemu.app.Headless.main(new String[0]);
        EpnsListener store = PersistenceHelperFactory.createPersistenceHelper("test");
        // The server runs before the session, because the credential and authorize calls below go
        // to it.
        server = new XmsServer(XmsServer.defaults());
        server.start();
        ClientSession session = new ClientSession();
        session.load("ralnerex.client.id", "ralnerex.client.secret");
        session.generateCredentials();
        RestfulServiceFactory.registerCredential(session);
        RestfulServiceFactory.authorize(session);
        RegistrationPersistence registration = new RegistrationPersistence(store, session);
        // This stores a finished registration, so the MIDlet starts at the main screen with no
        // sign-up.
        registration.setState(RegistrationController.EXIT);
        registration.markRegistrationFinished();
        // This second start launches the MIDlet itself, with the device and JAD.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device", "s40/device.xml", "--propertiesjad", "xms.jad",
                XmsMIDlet.class.getName()});
        await("the main screen", new Condition() {
            public boolean holds() {
                return UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen;
            }
        });
        // Taken only once the main screen shows. Until then it is null, which await allows.
        control = XmsControl.requireInstance();
        await("connected", new Condition() {
            public boolean holds() {
                return control.client.getDispatcher() == ConnectionState.CONNECTED;
            }
        });
    }

    public static void stop() {
        com.ralnerex.sdk.PushMessageChecker.getInstance().stopChecker();
        server.stop();
    }

    public static String me() {
        return control.client.getSession().getProperty("userId");
    }

    /** A new user who asks the app's user for contact: each is a contact of the other. */
    public static User friend(String name) throws Exception {
        final User u = new User(name);
        await(name + " is a contact", new Condition() {
            public boolean holds() {
                return ((PingContactControl) control.client.getContactControl()).getBuddy(u.id) != null;
            }
        });
        return u;
    }

    /** Waits up to 30 s for the condition; the app is kept awake meanwhile. */
    public static void await(String what, Condition c) throws InterruptedException {
        // 600 × 50 ms = 30 s. Waking the app each turn keeps sleep mode from holding back what is
        // awaited.
        for (int i = 0; i < 600 && !c.holds(); i++) {
            if (control != null) {
                control.sleepModeControl.wakeUp();
            }
            Thread.sleep(50);
        }
        // The condition is checked once more here, so one that holds at the end passes.
        assertTrue(what, c.holds());
    }

    /** What the task gives, computed on the UI thread between two of its tasks, so that no rebuild of the shown form is
     * seen half done. */
    public static <T> T onUi(Supplier<T> task) {
        // Running directly on the UI thread avoids waiting for a task it would itself have to run.
        if (UiThread.getInstance().isOnUiThread()) {
            return task.get();
        }
        FutureTask<T> result = new FutureTask<T>(task::get);
        UiThread.getInstance().post(result);
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout or an exception in the task fails the test.
            throw new AssertionError(e);
        }
    }

    public static Form shown() {
        return UiThread.getInstance().getCurrent();
    }

    /** A key pressed and released on the shown form (-3 left, -4 right, -5 fire, -1 up, -2 down). */
    public static void key(final int code) throws InterruptedException {
        control.sleepModeControl.wakeUp();
        UiThread.getInstance().post(new Runnable() {
            public void run() {
                shown().keyPressed(code);
                shown().keyReleased(code);
            }
        });
        // post returns at once; the pause gives the UI thread time to handle both keys.
        Thread.sleep(200);
    }

    /** Runs the command of the shown form that has the label (waited for; null: the list's item without label), as its
     * soft key or menu item does. */
    public static void choose(final String label) throws InterruptedException {
        final DialogButton[] cmd = new DialogButton[1];
        await("a command " + label, new Condition() {
            public boolean holds() {
                for (int i = 0; i < shown().commandCount() && cmd[0] == null; i++) {
                    // The first command with the label wins. A null label matches only a command
                    // whose label is null.
                    cmd[0] = (label == null ? shown().get(i).label == null : label.equals(shown().get(i).label)) ? shown().get(i) : null;
                }
                return cmd[0] != null;
            }
        });
        // The form is taken before posting, so the command goes to the form it was found on even
        // if another is shown by then.
        final Form f = shown();
        UiThread.getInstance().post(new Runnable() {
            public void run() {
                f.dispatchCommand(cmd[0], new Placement(cmd[0], null, -1, -1));
            }
        });
        Thread.sleep(200);
    }

    /** How many pixels of what the device shows are within 40 of the colour in each of red, green and blue. */
    public static int pixels(final int rgb) {
        return onUi(() -> {
            GameCanvas shown = (GameCanvas) Display.getDisplay(control.midlet).getCurrent();
            Image image = Image.createImage(shown.getWidth(), shown.getHeight());
            shown.paint(image.getGraphics());
            int[] all = new int[shown.getWidth() * shown.getHeight()];
            image.getRGB(all, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            int n = 0;
            for (int i = 0; i < all.length; i++) {
                int d = 0;
                // Shifts 0, 8 and 16 are blue, green and red, and alpha is ignored. For 0xFF0000 a
                // pixel 0xE01010 differs by at most 31 and counts.
                for (int s = 0; s < 24; s += 8) {
                    d = Math.max(d, Math.abs((all[i] >> s & 0xff) - (rgb >> s & 0xff)));
                }
                n += d < 40 ? 1 : 0;
            }
            return n;
        });
    }


    /** A click (pointer pressed and released) on the component that target gives on the UI thread, dy pixels below its
     * top (-1: in its middle), once that component is laid out. */
    public static void click(final Supplier<Drawable> target, final int dy) throws InterruptedException {
        control.sleepModeControl.wakeUp();
        final boolean[] clicked = new boolean[1];
        // The flag ends the retries after one click. It also keeps await's closing check from
        // clicking again.
        await("a laid out component to click", () -> clicked[0] || (clicked[0] = onUi(() -> {
            Drawable d = target.get();
            // A height of 0 means not laid out yet, so the check is retried.
            if (d.getHeight() == 0) {
                return false;
            }
            // For example, top 100, height 40 and dy -1 give y 120.
            int x = d.getAbsoluteX() + d.getWidth() / 2, y = d.getAbsoluteY() + (dy < 0 ? d.getHeight() / 2 : dy);
            shown().pointerPressed(x, y);
            shown().pointerReleased(x, y);
            return true;
        })));
        Thread.sleep(200);
    }

    /** The first component of the type on the shown form. */
    public static Drawable find(final Class type) {
        return onUi(() -> find(shown(), type));
    }

    /**
     * Depth-first in child order; the starting component itself may match.
     */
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
