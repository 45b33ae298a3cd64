/*
 * Runs the real app headless against a local XmsServer for a user whose registration is already
 * finished, then drives account jobs through the app's UI. startTheAppOfARegisteredUser seeds the
 * store, the server and a phone book file, then starts XmsMIDlet. The steps run in the order of
 * their a_ to h_ prefixes and share the static control, session and settings list, so each step
 * depends on what earlier steps left. UI actions are posted to UiThread with onUi and their
 * effects polled with await, awaitForm and awaitText. Everything printed to System.out is also
 * kept in printed, where verification codes, logged events and browser launches are read.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import javax.microedition.lcdui.TextBox;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import app.account.RestfulServiceFactory;
import app.chatui.AlertDialog;
import app.chatui.Ui;
import app.common.EpnsListener;
import app.event.Placement;
import app.list.ObservableListModel;
import app.settings.SettingRenderer;
import chat2.Buddy;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.SettingsPersistency;
import com.ralnerex.j2me.xms.UpdateControl;
import com.ralnerex.j2me.xms.XmsBackgroundMIDlet;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.j2me.xms.XmsMIDlet;
import com.ralnerex.nokia.utils.NokiaMidletMessagesServer;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ConfigInfo;
import listview.ListContainer;
import persistence.PersistenceHelperFactory;
import ping.contact.PingContactControl;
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
 * The account jobs of the running app (MicroEmulator Headless, XmsMIDlet with the JAD) for a registered user with a
 * verified number, against the chat server stand-in: PIN (J37), sound and vibrate (J34, J35), display name (J36),
 * Add by PIN (J31), phone book rescan (J32), the server's contact pushes (J33), the update check (J03) and the
 * feedback link (J39). The steps run in this order on one application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    /**
     * The local server; its command method also supplies the users list that field reads and the
     * pushes sent in f_.
     */
    static XmsServer server;
    static XmsControl control;
    /**
     * Set once the app runs, after which it refers to the app's own session rather than the one
     * built for registration.
     */
    static ClientSession session;
    /**
     * Messages the background MIDlet receives through the wrapped messages server installed in b_.
     */
    static final java.util.Vector toBackground = new java.util.Vector();
    static final PrintStream stdout = System.out;
    /**
     * A copy of every byte written to System.out after setup, searched by verify for codes and by
     * the steps for logged lines.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startTheAppOfARegisteredUser() throws Exception {
        // Tees System.out into printed before the server starts, so the verification codes that
        // verify reads can be found there; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
        // Points java.io.tmpdir at a new empty directory for this run.
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("xms-account").toString());
        // The emulator starts here without a MIDlet; the app itself is launched with the JAD only
        // after the store and the server are prepared.
        org.microemu.app.Headless.main(new String[0]);
        EpnsListener store = PersistenceHelperFactory.createPersistenceHelper("test");
        // Clears both client sessions, the registration and the settings so that nothing from an
        // earlier run reaches this one; stop removes the same four entries.
        store.removeEntry("com.ralnerex.sdk.ClientSession.CLIENT_SESSION");
        store.removeEntry("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
        store.removeEntry("Registration Persistence");
        store.removeEntry("Settings Persistency");
        server = new XmsServer(XmsServer.defaults());
        server.start();

        // a finished registration: generated credentials, a verified number and a name
        session = new ClientSession();
        session.load("ralnerex.client.id", "ralnerex.client.secret");
        session.generateCredentials();
        RestfulServiceFactory.registerCredential(session);
        RestfulServiceFactory.authorize(session);
        // The token is URL-encoded once and reused in the form bodies below.
        String token = enc(session.getProperty("access_token"));
        verify(token, "+4915100000001");
        rest("/me/demographics.json", "access_token=" + token + "&first_name=Anna&last_name=Becker&name=Anna%20Becker");
        session.setProperty("telephoneNumber", "+4915100000001").setProperty("firstName", "Anna").setProperty("lastName", "Becker")
                .setProperty("name", "Anna Becker").save();
        // The registration record gets country DE and state EXIT and is then marked finished; d_
        // checks that DE is still the country code later.
        RegistrationPersistence registration = new RegistrationPersistence(store, session);
        registration.setCountryCode("DE");
        registration.setState(RegistrationController.EXIT);
        java.lang.reflect.Method finished = RegistrationPersistence.class.getDeclaredMethod("markRegistrationFinished");
        finished.setAccessible(true); // package-private in the app
        finished.invoke(registration);
        // Bob is in the phone book; Carol is found by her PIN
        user("bob", "+4915200000002", "Bob", "Bauer");
        user("carol", "+4915300000003", "Carol", "Lang");
        // The phone book lists Bob's number with spaces, +49 152 00000002, while the server holds
        // +4915200000002, so e_ expects a number written with spaces to match the registered one.
        File book = File.createTempFile("phonebook", ".txt");
        FileWriter w = new FileWriter(book);
        w.write("FN:Bob Bauer\nTEL:+49 152 00000002\n");
        w.close();
        System.setProperty("xms.phonebook", book.getPath());

        // Launches XmsMIDlet with properties from xms.jad on the system class loader, so the app's
        // classes, including the singletons read below, are the ones the test uses.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "xms.jad", XmsMIDlet.class.getName()});
        awaitForm(app.chatui.MainScreen.class);
        // The control singleton is read only after the main screen has appeared.
        control = XmsControl.requireInstance();
        // The session is replaced by the app's own, so properties the app writes, such as the PIN,
        // are visible to later steps.
        session = control.client.getSession();
    }

    @AfterClass
    public static void stop() {
        System.setOut(stdout);
        com.ralnerex.sdk.PushMessageChecker.getInstance().stopChecker();
        server.stop();
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("com.ralnerex.sdk.ClientSession.CLIENT_SESSION");
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("Registration Persistence");
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("Settings Persistency");
    }

    // ---------------------------------------------------------------------------------------------- the stand-in

    static String enc(String s) throws Exception {
        // URL-encodes in UTF-8 for form bodies and query strings; for example, the + of a phone
        // number becomes %2B.
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Calls the REST service at the configured base URL plus path. With a body the connection is
     * set to output and writes it, which makes HttpURLConnection send a POST; with null it sends a
     * GET. The \A delimiter makes Scanner return the whole response at once, and that response
     * must be a JSON object.
     */
    static JSONObject rest(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ConfigInfo.getValue("ralnerex.restfulservices.url") + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Verifies the number with the code the stand-in prints. */
    static void verify(String token, String number) throws Exception {
        rest("/api/6/telephoneNumber/requestVerificationCode.json", "access_token=" + token + "&telephoneNumber=" + enc(number));
        // Read right after the request returns, so the code must already be printed by then.
        String out = printed.toString();
        // The code follows the last occurrence of number, colon and space. For +4915100000001,
        // which has 14 characters, the code starts 16 characters after that match and is 6
        // characters long.
        int at = out.lastIndexOf(number + ": ") + number.length() + 2;
        rest("/api/2/telephoneNumber/verify.json", "access_token=" + token + "&telephoneNumber=" + enc(number) + "&verificationCode=" + out.substring(at, at + 6));
    }

    static void user(String key, String number, String first, String last) throws Exception {
        // Each extra user registers with client-generated credentials, a key and a secret of s
        // plus that key (for example bob and sbob), together with the app's configured client id
        // and secret.
        String auth = "client_id=" + ConfigInfo.getValue("ralnerex.client.id") + "&client_secret=" + ConfigInfo.getValue("ralnerex.client.secret")
                + "&key=" + key + "&secret=s" + key;
        rest("/api/1/register/client-generated.json", auth);
        // The authorize answer supplies the token, which is URL-encoded before it goes into the
        // form bodies.
        String token = enc(rest("/api/1/authorize/client-generated.json", auth).getString("access_token"));
        verify(token, number);
        rest("/me/demographics.json", "access_token=" + token + "&first_name=" + first + "&last_name=" + last + "&name=" + first + "%20" + last);
        // A final GET of the same demographics path, with the token in the query string.
        rest("/me/demographics.json?access_token=" + token, null);
    }

    /** "id" or "pin" of the user of that name, from the stand-in's users list. */
    static String field(String name, String field) throws Exception {
        // Scans the server's users list, one line per user. The space after the name keeps
        // "name=Anna Becker " from matching a line such as name=Anna Beckerx.
        for (String line : server.command("users").split("\n")) {
            if (line.contains("name=" + name + " ")) {
                // The id is the second whitespace-separated token. Any other field is the value
                // after " field=" up to the next whitespace, so pin=K7 gives K7. If that pattern
                // is absent, replaceFirst returns the whole line.
                return field.equals("id") ? line.split("\\s+")[1] : line.replaceFirst(".* " + field + "=(\\S+).*", "$1");
            }
        }
        throw new AssertionError("no user " + name);
    }

    // --------------------------------------------------------------------------------------------------- the UI

    interface Condition {
        boolean holds();
    }

    /**
     * Polls up to 600 times with 50 ms pauses, about 30 s, then asserts with one last check, so a
     * condition that becomes true during the final sleep still passes.
     */
    static void await(String what, Condition c) throws InterruptedException {
        for (int i = 0; i < 600 && !c.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, c.holds());
    }

    static Form current() {
        return UiThread.getInstance().getCurrent();
    }

    /**
     * The same 30 s poll, for a form of the given class; the failure message lists the texts of
     * whatever form is shown instead.
     */
    static Form awaitForm(Class type) throws InterruptedException {
        for (int i = 0; i < 600 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        assertTrue("a " + type.getName() + " is shown, not " + texts(current()), type.isInstance(current()));
        return current();
    }

    /**
     * Matches only a Label or TextLabel whose whole text equals the given one, since find compares
     * texts exactly.
     */
    static Form awaitText(final String text) throws InterruptedException {
        await("\"" + text + "\" is shown", new Condition() {
            public boolean holds() {
                return find(current(), Drawable.class, text) != null;
            }
        });
        return current();
    }

    /** The first drawable of the type (showing the text, if given) in the tree. */
    static Drawable find(Drawable d, Class type, String text) {
        // Only Label and TextLabel have a text here; for other drawables shown is null, so a given
        // text never matches them.
        String shown = d instanceof Label ? ((Label) d).getText() : d instanceof TextLabel ? ((TextLabel) d).getText() : null;
        if (type.isInstance(d) && (text == null || text.equals(shown))) {
            return d;
        }
        // The search is depth-first, children in index order; the loop runs zero times for a
        // drawable that is not a Container.
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            Drawable found = find(((Container) d).getChild(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String texts(Drawable d) {
        // Joins the texts of the whole tree in the same order with |, using an empty piece for
        // drawables without text. A form holding one OK label and one empty child gives |OK|.
        String s = d instanceof Label ? ((Label) d).getText() : d instanceof TextLabel ? ((TextLabel) d).getText() : "";
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            s += "|" + texts(((Container) d).getChild(i));
        }
        return s;
    }

    static void onUi(Runnable r) {
        // Hands the runnable to UiThread.post and returns; callers that need its effect wait with
        // await.
        UiThread.getInstance().post(r);
    }

    /** Runs the command of the shown form that has the label, as its soft key or menu does. */
    static void choose(String label) {
        // The form is captured before posting, so the command runs on that form even if another
        // one appears meanwhile; labels must match exactly.
        final Form f = current();
        for (int i = 0; i < f.commandCount(); i++) {
            final DialogButton cmd = f.get(i);
            if (cmd.label.equals(label)) {
                onUi(new Runnable() {
                    public void run() {
                        f.dispatchCommand(cmd, new Placement(cmd, null, -1, -1));
                    }
                });
                return;
            }
        }
        // A missing label fails at once instead of after a wait.
        throw new AssertionError("no command " + label + " on " + f);
    }

    /** Fire on a button. */
    static void press(final Drawable button) {
        onUi(new Runnable() {
            public void run() {
                // Press and release go in one runnable, so they run one right after the other on
                // the UI thread.
                button.onKeyPress(-5);
                button.onKeyRelease(-5);
            }
        });
    }

    static String text(String key) {
        // Looks up a localized string and returns the key itself when there is no entry, so a
        // missing key still yields a label to search for.
        return Strings.getInstance().getString(key, key);
    }

    /**
     * Shows the main screen on the UI thread and waits for it, so the next step starts from there.
     */
    static void toMainScreen() throws InterruptedException {
        onUi(new Runnable() {
            public void run() {
                control.mainScreen.show();
            }
        });
        awaitForm(app.chatui.MainScreen.class);
    }

    // ---------------------------------------------------------------------------------------------------- jobs

    static ListContainer settings;

    static ObservableListModel model() {
        return (ObservableListModel) settings.getModel();
    }

    /**
     * Renders the row at index afresh with a SettingRenderer so its labels can be searched;
     * nothing is taken from the drawables on screen.
     */
    static Drawable row(int index) {
        return new SettingRenderer().bind(settings, model(), model().getValue(index), index, false);
    }

    @Test
    public void a_j37SettingsShowMyNameAndTheXmsPinTheServerGave() throws Exception {
        // The app writes the PIN into the session some time after start, so the step first waits
        // for it.
        await("the PIN is fetched", new Condition() {
            public boolean holds() {
                return session.getProperty("com.ralnerex.xms.USER_PIN") != null;
            }
        });
        // The server's record for this name must hold the same PIN that the app stored.
        String pin = field("Anna Becker", "pin");
        assertEquals(pin, session.getProperty("com.ralnerex.xms.USER_PIN"));
        choose(text("settings"));
        await("the settings list", new Condition() {
            public boolean holds() {
                // The condition assigns settings as a side effect and also requires four rows,
                // since rows 0 to 3 are used by this step and the next ones.
                return (settings = (ListContainer) find(current(), ListContainer.class, null)) != null && model().getSize() == 4;
            }
        });
        assertNotNull(find(row(0), Label.class, "Anna Becker"));
        assertNotNull(find(row(1), Label.class, pin));
    }

    @Test
    public void b_j34j35SoundAndVibrateAreToggledSavedAndToldToTheBackgroundMidlet() throws Exception {
        // Swaps in a messages server whose registered listener first records each onError message
        // in toBackground and then passes it on to the real listener.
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
        // Created after the swap; toBackground only sees messages that reach a listener registered
        // through the wrapper.
        new XmsBackgroundMIDlet();
        model().setIndex(-1); // no row selected
        // Selecting row 2 and choosing select toggles sound. The wait needs both the
        // settings-changed message to the background MIDlet and the off label in the row.
        model().setIndex(2);
        choose(text("select"));
        await("sound off, told", new Condition() {
            public boolean holds() {
                return toBackground.contains("### settings changed ###") && find(row(2), Label.class, text("off")) != null;
            }
        });
        // The control's in-memory storage holds the new value as well.
        assertFalse(control.getStorage().soundEnabled);
        model().setIndex(3);
        choose(text("select"));
        await("vibrate off", new Condition() {
            public boolean holds() {
                return find(row(3), Label.class, text("off")) != null;
            }
        });
        // A fresh SettingsPersistency loaded from the store shows that both values were saved, not
        // only held in memory.
        SettingsPersistency saved = new SettingsPersistency(PersistenceHelperFactory.getPersistenceHelper());
        saved.load();
        assertFalse(saved.soundEnabled);
        assertFalse(saved.vibrationEnabled);
    }

    @Test
    public void c_j36TheDisplayNameIsChangedOnTheServerAnEmptyOneRefused() throws Exception {
        // Row 0 is the name row checked in a_, so select opens the name screen.
        model().setIndex(0);
        choose(text("select"));
        await("the name screen", new Condition() {
            public boolean holds() {
                return find(current(), FormItem.class, null) != null;
            }
        });
        final Form names = current();
        // The first FormItem in the tree is taken as the first-name field, and Done is found by
        // its exact localized text.
        final FormItem first = (FormItem) find(names, FormItem.class, null);
        final Drawable done = find(names, Button.class, Strings.getInstance().get("done", "Done"));
        onUi(new Runnable() {
            public void run() {
                // A lone space must count as empty: Done then shows displayNameErrorText instead
                // of saving.
                first.setText(" ");
            }
        });
        press(done);
        awaitText(text("displayNameErrorText"));
        choose(text("ok"));
        onUi(new Runnable() {
            public void run() {
                // Only the first name changes, so the saved full name is Annika plus the stored
                // last name, Annika Becker.
                first.setText("Annika");
            }
        });
        press(done);
        await("the name is saved", new Condition() {
            public boolean holds() {
                return "Annika Becker".equals(session.getProperty("name"));
            }
        });
        assertTrue(server.command("users").contains("name=Annika Becker "));
        await("back in the settings", new Condition() {
            public boolean holds() {
                // The same ListContainer instance must be shown again, not a new one, so row()
                // still renders from it.
                return find(current(), ListContainer.class, null) == settings;
            }
        });
        assertNotNull(find(row(0), Label.class, "Annika Becker"));
        choose(text("done"));
        awaitForm(app.chatui.MainScreen.class);
    }

    static AddContactScreen showAdd() throws InterruptedException {
        // A one-element array lets the runnable on the UI thread hand the new screen back; the
        // wait then needs both that assignment and a shown PhoneNumberField.
        final AddContactScreen[] add = new AddContactScreen[1];
        onUi(new Runnable() {
            public void run() {
                Ui.show(add[0] = new AddContactScreen(), control.mainScreen);
            }
        });
        await("the Add screen", new Condition() {
            public boolean holds() {
                return add[0] != null && find(current(), PhoneNumberField.class, null) != null;
            }
        });
        return add[0];
    }

    static void lookUp(final AddContactScreen add, final String number) {
        onUi(new Runnable() {
            public void run() {
                ((FormItem) find(current(), PhoneNumberField.class, null)).setText(number);
                // Setting the text and submitting go in one runnable, so nothing else runs on the
                // UI thread between them.
                add.onCommand(new Placement(add.submitCommand, null, -1, -1));
            }
        });
    }

    @Test
    public void d_j31AUserFoundByPinIsAddedThenOpensTheConversationNotOwnPinOrUnknownUsers() throws Exception {
        AddContactScreen add = showAdd();
        // The native editor is a MIDP TextBox shown through the emulator's display, not a form of
        // the app's own UI.
        final DisplayAccess display = MIDletBridge.getMIDletAccess(control.midlet).getDisplayAccess();
        press(find(current(), PhoneNumberField.class, null));
        await("the native editor", new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof TextBox;
            }
        });
        ((TextBox) display.getCurrent()).setString("015100000005"); // above Integer.MAX_VALUE
        // Fires the first command of the native editor; the wait below checks that the text
        // arrived in the field.
        display.commandAction(((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand(), display.getCurrent());
        await("the number in the field", new Condition() {
            public boolean holds() {
                return "015100000005".equals(((FormItem) find(current(), PhoneNumberField.class, null)).getText());
            }
        });
        // Looking up one's own PIN must fail with contactLookupFailed.
        lookUp(add, session.getProperty("com.ralnerex.xms.USER_PIN"));
        awaitText(text("contactLookupFailed"));
        assertEquals("DE", control.getDataStore().getCountryCode()); // the country of the own number is kept
        choose(text("ok"));
        await("back on the Add screen", new Condition() {
            public boolean holds() {
                return !(current() instanceof AlertDialog) && find(current(), PhoneNumberField.class, null) != null;
            }
        });
        // A well-formed number that no user has fails in the same way.
        lookUp(add, "+4917099999999");
        awaitText(text("contactLookupFailed"));
        choose(text("ok"));
        await("back on the Add screen", new Condition() {
            public boolean holds() {
                return !(current() instanceof AlertDialog);
            }
        });
        choose(text("back"));
        awaitForm(app.chatui.MainScreen.class);

        // Carol's PIN from the server adds her, which a message confirms by name; her buddy is
        // then found by her server id.
        lookUp(showAdd(), field("Carol Lang", "pin"));
        awaitText("Carol Lang is now in your contacts.");
        choose(text("ok"));
        awaitForm(app.chatui.MainScreen.class);
        assertNotNull(((PingContactControl) control.client.getContactControl()).getBuddy(field("Carol Lang", "id")));
        // The same PIN a second time opens her conversation instead: the number field is gone and
        // Carol's name is shown.
        lookUp(showAdd(), field("Carol Lang", "pin"));
        await("the conversation with Carol", new Condition() {
            public boolean holds() {
                return find(current(), PhoneNumberField.class, null) == null && find(current(), Label.class, "Carol Lang") != null;
            }
        });
        assertTrue(printed.toString().contains("EVENT_ADD_CONTACT_MANUALLY")); // J40: the analytics event
        toMainScreen();
    }

    @Test
    public void e_j32RescanningThePhoneBookFromTheAddScreenFindsBob() throws Exception {
        showAdd();
        // The rescan uses the phone book file written at start, where Bob's number appears with
        // spaces.
        press(find(current(), Button.class, text("rescanPhonebook")));
        final String bob = field("Bob Bauer", "id");
        await("Bob is a contact", new Condition() {
            public boolean holds() {
                return ((PingContactControl) control.client.getContactControl()).getBuddy(bob) != null;
            }
        });
        // The foundFriends text has %@ replaced by the count, which is 1 for Bob alone; x is only
        // the fallback if the key is missing.
        awaitText(Strings.getInstance().get("foundFriends", "x").replaceFirst("%@", "1"));
        awaitForm(app.chatui.MainScreen.class);
    }

    @Test
    public void f_j33TheContactListFollowsTheServersContactPushes() throws Exception {
        final PingContactControl contacts = (PingContactControl) control.client.getContactControl();
        // me is the app's own user id from the session, and bob is Bob's id from the server.
        final String me = session.getProperty("userId"), bob = field("Bob Bauer", "id");
        // Each push goes to Anna's id with a numeric code and Bob's id; every wait checks the
        // buddy state that the preceding pushes must lead to.
        server.command("push " + me + " 104 " + bob);
        await("deleted", new Condition() {
            public boolean holds() {
                return contacts.getBuddy(bob).isDeleted();
            }
        });
        // Two pushes come before one wait, so the condition checks their joint result: no longer
        // deleted and now blocked.
        server.command("push " + me + " 108 " + bob);
        server.command("push " + me + " 105 " + bob);
        await("undeleted, blocked", new Condition() {
            public boolean holds() {
                return !contacts.getBuddy(bob).isDeleted() && contacts.getBuddy(bob).isBlocked();
            }
        });
        // These pushes carry name=Robert after the id; the wait checks both the unblocking and the
        // new display name.
        server.command("push " + me + " 106 " + bob + " name=Robert");
        server.command("push " + me + " 102 " + bob + " name=Robert");
        await("unblocked, renamed", new Condition() {
            public boolean holds() {
                return !contacts.getBuddy(bob).isBlocked() && "Robert".equals(contacts.getNameForId(bob));
            }
        });
        // This push has only a code and no buddy id. Afterwards Bob's name must be the server's
        // Bob Bauer again instead of Robert, and the null check keeps the poll from throwing while
        // Bob is missing.
        server.command("push " + me + " 506");
        await("resynced: the server's name again", new Condition() {
            public boolean holds() {
                Buddy b = contacts.getBuddy(bob);
                return b != null && "Bob Bauer".equals(contacts.getNameForId(bob));
            }
        });
        // Dave is created on the server during this step, so the app does not know him until the
        // pushes arrive.
        user("dave", "+4915400000004", "Dave", "Roth");
        final String dave = field("Dave Roth", "id");
        server.command("push " + me + " 101 " + dave);
        await("suggested", new Condition() {
            public boolean holds() {
                return contacts.getBuddy(dave) != null && contacts.getBuddy(dave).isSuggested();
            }
        });
        server.command("push " + me + " 100 " + dave);
        await("added", new Condition() {
            public boolean holds() {
                return !contacts.getBuddy(dave).isSuggested();
            }
        });
        // After a short pause no alert may be shown: Dave arriving by push must not be announced
        // the way a manual add is.
        Thread.sleep(300);
        assertFalse("no Add screen announces Dave: " + texts(current()), current() instanceof AlertDialog);
    }

    @Test
    public void g_j03TheUpdateDialogOnlyForANewerVersionNotNowKeepsTheApp() throws Exception {
        // The app checks for updates at start, and the date property shows that this check has
        // run.
        await("the check at start", new Condition() {
            public boolean holds() {
                return session.getProperty("LAST_UPDATE_CHECK_DATE") != null;
            }
        });
        // The date is cleared before each call and must be set again once checkForUpdate returns.
        session.setProperty("LAST_UPDATE_CHECK_DATE", null);
        new UpdateControl().checkForUpdate();
        assertNotNull(session.getProperty("LAST_UPDATE_CHECK_DATE"));
        // With the server's version unchanged, no AlertDialog may appear within 300 ms.
        Thread.sleep(300);
        assertFalse("same version: no dialog", current() instanceof AlertDialog);

        // The server now reports 1.0.1, so the next check must show updateText.
        server.command("version 1.0.1");
        session.setProperty("LAST_UPDATE_CHECK_DATE", null);
        new UpdateControl().checkForUpdate();
        awaitText(text("updateText"));
        choose(Strings.getInstance().getString("notnow", "Not Now"));
        awaitForm(app.chatui.MainScreen.class);
        // Not Now must return to the main screen without asking the browser to open the URL
        // configured for the app.
        assertFalse(printed.toString().contains("launchBrowser: " + ConfigInfo.getValue("ralnerex.xms.url")));
    }

    @Test
    public void h_j39SendFeedbackOpensTheHelpPageInTheBrowser() throws Exception {
        // The sendFeedback command must log a launchBrowser line for the help page, and the wait
        // reads that line from printed.
        choose(text("sendFeedback"));
        await("the browser is asked", new Condition() {
            public boolean holds() {
                return printed.toString().contains("launchBrowser: http://helpdesk.example/categories/20024497-nokia-s40");
            }
        });
    }
}
