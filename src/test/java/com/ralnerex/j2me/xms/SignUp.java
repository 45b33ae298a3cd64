package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.Vector;

import org.json.JSONObject;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import app.event.Placement;
import com.ralnerex.sdk.ConfigInfo;
import resources.Strings;
import ui.list.Button;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.FormItem;
import ui.list.Label;
import ui.list.TextLabel;
import ui.list.UiThread;
import xmsserver.XmsServer;

/**
 * The sign-up tests' user: XmsMIDlet started by MicroEmulator (Headless, the JAD) for a new user, against the chat
 * server stand-in in this JVM on the ports of the test config; it reads the shown form, types into its fields, presses
 * its buttons and soft-key commands, and reads the codes the server texts (/sms/1/getMessage.json).
 */
final class SignUp {
    static XmsServer server;
    /**
     * Every URL passed to platformRequest, in call order; nothing here clears it, so it holds all
     * requests since start.
     */
    static final Vector browsed = new Vector();

    /** Starts the server and the app with an empty file system; the operator code is that of s40/device.xml. */
    static void start() throws Exception {
        // A new temporary directory on each start serves as home and temp directory, so
        // MicroEmulator's file system begins without state from an earlier run; the app's c/xms
        // directory is created but empty.
        File fs = Files.createTempDirectory("xms-signup").toFile();
        new File(fs, ".microemulator/filesystem/c/xms").mkdirs();
        System.setProperty("user.home", fs.getPath());
        System.setProperty("java.io.tmpdir", fs.getPath());
        System.setProperty("com.nokia.mid.mnc", "26201");
        // The server is running before the app starts, so the app's first requests find it.
        server = new XmsServer(XmsServer.defaults());
        server.start();
        // With the system class loader the app's classes are the test's classes, so UiThread,
        // Strings and XmsControl read here are the app's own instances.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "xms.jad", XmsMIDlet.class.getName()});
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();   // the URLs the app asks the phone to open
        // Each call goes on unchanged to the real emulator; platformRequest also records its URL
        // first. It is installed right after start so the app's later requests pass through it.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(SignUp.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            browsed.addElement(args[0]);
                        }
                        return m.invoke(emulator, args);
                    }
                }));
        // text() returns the key itself while the strings are not loaded, so this waits, up to 30
        // s, until the text differs from its key. A translation equal to its key would make it
        // wait the full 30 s.
        for (int i = 0; i < 600 && text("connectPhonebook").equals("connectPhonebook"); i++) {
            Thread.sleep(50);                                        // the strings are loaded
        }
        await(text("connectPhonebook"));
    }

    /**
     * The localized string for the key, or the key itself when it has none.
     */
    static String text(String key) {
        return Strings.getInstance().get(key, key);
    }

    /**
     * Depth first, parent before children, first match wins. The text must be part of a Label's or
     * TextLabel's text; a null text matches any drawable of the type.
     */
    static Drawable find(Drawable d, Class type, String text) {
        String shown = d instanceof Label ? ((Label) d).getText() : d instanceof TextLabel ? ((TextLabel) d).getText() : null;
        if (type.isInstance(d) && (text == null || shown != null && shown.indexOf(text) >= 0)) {
            return d;
        }
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            Drawable found = find(((Container) d).getChild(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * All label texts in brackets, depth first; used in failure messages.
     */
    static String texts(Drawable d) {
        String s = d instanceof Label ? "[" + ((Label) d).getText() + "]" : d instanceof TextLabel ? "[" + ((TextLabel) d).getText() + "]" : "";
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            s += texts(((Container) d).getChild(i));
        }
        return s;
    }

    /** Waits until the shown form shows a text containing this one and returns the form. */
    static Form await(String text) throws InterruptedException {
        // Up to 300 × 50 ms = 15 s; the current form may still be null before the first one is
        // shown.
        for (int i = 0; i < 300; i++) {
            Form f = UiThread.getInstance().getCurrent();
            if (f != null && find(f, Drawable.class, text) != null) {
                return f;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no \"" + text + "\" shown but " + texts(UiThread.getInstance().getCurrent()));
    }

    static void onUiThread(Runnable r) throws InterruptedException {
        final Object done = new Object();
        // The lock is held while both runnables are posted, so the notify cannot run before wait()
        // releases the lock and cannot be lost. After 2 s the wait ends silently even if r has not
        // finished.
        synchronized (done) {
            UiThread.getInstance().post(r);
            UiThread.getInstance().post(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(2000);
        }
    }

    /** Presses the button with the label (FIRE on it); a dialog it opens stays open. */
    static void press(String label) throws InterruptedException {
        // await() only proves the text is shown somewhere; if no Button carries it, find returns
        // null and the assertion fails.
        final Button b = (Button) find(await(label), Button.class, label);
        assertTrue("no button " + label, b != null);
        // Key press and release run on the UI thread, where the widgets are handled.
        UiThread.getInstance().post(new Runnable() {
            public void run() {
                b.onKeyPress(-5);
                b.onKeyRelease(-5);
            }
        });
        // A fixed pause for the press to take effect; callers then await the next screen.
        Thread.sleep(200);
    }

    /** Runs the soft-key or menu command of the shown form (or dialog) with the label. */
    static void choose(String label) throws InterruptedException {
        // Up to 100 × 50 ms = 5 s for the command to appear. Unlike find, the label must match
        // exactly.
        for (int n = 0; n < 100; n++) {
            final Form f = UiThread.getInstance().getCurrent();
            for (int i = 0; f != null && i < f.commandCount(); i++) {
                final DialogButton cmd = f.get(i);
                if (cmd.label.equals(label)) {
                    UiThread.getInstance().post(new Runnable() {
                        public void run() {
                            f.dispatchCommand(cmd, new Placement(cmd, null, -1, -1));
                        }
                    });
                    Thread.sleep(200);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no command " + label + " on " + UiThread.getInstance().getCurrent());
    }

    /** The text fields under d, in order. */
    static void fields(Drawable d, Vector into) {
        if (d instanceof FormItem) {
            into.addElement(d);
        }
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            fields(((Container) d).getChild(i), into);
        }
    }

    /** The text of the n-th text field of the shown form. */
    static String fieldText(int n) {
        Vector fields = new Vector();
        fields(UiThread.getInstance().getCurrent(), fields);
        // Null when the form has fewer than n + 1 fields.
        return n < fields.size() ? ((FormItem) fields.elementAt(n)).getText() : null;
    }

    /** Waits until the n-th text field of the shown form holds the text (filled in by the screen itself). */
    static void awaitField(int n, String text) throws InterruptedException {
        for (int i = 0; i < 600 && !text.equals(fieldText(n)); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, fieldText(n));
    }

    /** Types the texts into the first text fields of the shown form (as the field editor's OK leaves them). */
    static void type(final String... texts) throws InterruptedException {
        final Vector fields = new Vector();
        // Waits up to 15 s until the form has at least as many fields as texts, collecting afresh
        // each round since the shown form can change. With too few fields, elementAt throws on the
        // UI thread.
        for (int i = 0; i < 300 && fields.size() < texts.length; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            fields.removeAllElements();
            fields(UiThread.getInstance().getCurrent(), fields);
        }
        onUiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < texts.length; i++) {
                    ((FormItem) fields.elementAt(i)).setText(texts[i]);
                }
            }
        });
    }

    /** A REST call to the server as a client makes it. */
    static JSONObject rest(String path, String... params) throws Exception {
        // Every call carries the client id and secret of the test config.
        StringBuilder q = new StringBuilder("client_id=" + ConfigInfo.getValue("ralnerex.client.id") + "&client_secret="
                + ConfigInfo.getValue("ralnerex.client.secret"));
        // Params come as name, value pairs; an unpaired last name is dropped. Only values are
        // URL-encoded.
        for (int i = 0; i + 1 < params.length; i += 2) {
            q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ConfigInfo.getValue("ralnerex.restfulservices.url") + path + "?" + q).openConnection();
        // All params travel in the query string whatever the method.
        c.setRequestMethod(path.startsWith("/sms/") || path.endsWith("/verifiedNumbers.json") ? "GET" : "POST");
        InputStream in = c.getInputStream();
        // The "\A" delimiter reads the whole body as one token; an empty body throws
        // NoSuchElementException. An error status already throws in getInputStream.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** The verification code the server texted to the number. */
    static String code(String number) throws Exception {
        String message = rest("/sms/1/getMessage.json", "telephoneNumber", number).getString("message");
        // The code lies between ": " and " (": "code: 123456 (…)" gives "123456".
        return message.substring(message.indexOf(':') + 2, message.indexOf(" ("));
    }

    /** Another user of the server with a verified number (and a Facebook account when facebookId is not null): its id. */
    static String someone(String number, String first, String last, String facebookId) throws Exception {
        // A new key and secret on each call, so each call registers a new user.
        String key = Long.toString(System.nanoTime());
        String id = rest("/api/1/register/client-generated.json", "key", key, "secret", key).getString("userId");
        String token = rest("/api/1/authorize/client-generated.json", "key", key, "secret", key).getString("access_token");
        rest("/api/1/me/demographics.json", "access_token", token, "first_name", first, "last_name", last, "name", first + " " + last);
        rest("/api/1/telephoneNumber/requestVerificationCode.json", "access_token", token, "telephoneNumber", number);
        rest("/api/1/telephoneNumber/verify.json", "access_token", token, "telephoneNumber", number, "verificationCode", code(number));
        if (facebookId != null) {
            rest("/api/1/register/facebook.json", "access_token", token, "key", facebookId, "secret", key);
        }
        return id;
    }
}
