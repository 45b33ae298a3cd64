/*
 * Starts XmsMIDlet in MicroEmulator's headless runner with the JAD and an empty file system under
 * a temporary home, then runs four steps in name order on that single application. The first
 * checks the welcome screen's two buttons. The second sets the registration state to EXIT and
 * restarts the MIDlet to reach the main screen. The last two use the main menu through
 * RegisteredApp.choose for About and Exit. Each step polls UiThread's current form every 50 ms,
 * because the screens are built on the UI thread rather than the test thread.
 */
package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.chatui.AlertDialog;
import app.event.Placement;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import resources.Strings;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.Label;
import ui.list.TextLabel;
import ui.list.UiThread;

/** XmsMIDlet started by MicroEmulator (Headless, with the JAD): the first screen for a new and for a registered
 * user, then About and Exit from the main menu. The steps run in this order on one application. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XmsMIDletTest {

    /**
     * The home directory from before the test, put back after the class so later tests in the same
     * JVM see it again.
     */
    private static String home;

    /** A new user: MicroEmulator's file system (where the application keeps its state) starts empty. */
    @BeforeClass
    public static void startAsNewUser() throws Exception {
        home = System.getProperty("user.home");
        // The emulated file system sits under user.home/.microemulator/filesystem, so a fresh
        // temporary home means the app finds no saved state; the c/xms folder is created
        // beforehand.
        File fs = Files.createTempDirectory("xmsmidlettest").toFile();
        new File(fs, ".microemulator/filesystem/c/xms").mkdirs();
        System.setProperty("user.home", fs.getPath());
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "xms.jad", XmsMIDlet.class.getName()});
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", home);
    }

    private static Form waitForForm(Class type) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, before failing with the name of the form shown
        // instead.
        for (int i = 0; i < 200; i++) {
            Form f = UiThread.getInstance().getCurrent();
            if (type.isInstance(f)) {
                return f;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " shown but " + UiThread.getInstance().getCurrent());
    }

    private static boolean showsText(Drawable d, String text) {
        // The whole shown text must equal the one searched for, not just contain it; containers
        // are searched depth-first through all their children.
        if (d instanceof Label && text.equals(((Label) d).getText()) || d instanceof TextLabel && text.equals(((TextLabel) d).getText())) {
            return true;
        }
        for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
            if (showsText(((Container) d).getChild(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_j01NewUserGetsTheWelcomeScreen() throws Exception {
        Form first = waitForForm(app.chatui.ChatScreen.class);
        // The welcome screen can appear before its labels are filled in, so this keeps polling for
        // up to about 15 s until the connectPhonebook label shows.
        for (int i = 0; i < 300 && !showsText(first, Strings.getInstance().get("connectPhonebook", "x")); i++) {
            Thread.sleep(50);
        }
        assertTrue(showsText(first, Strings.getInstance().get("connectPhonebook", "x")));
        assertTrue(showsText(first, Strings.getInstance().get("connectFacebook", "x")));
    }

    @Test
    public void b_j01RegisteredUserGetsTheMainScreen() throws Exception {
        RegistrationController reg = XmsControl.requireInstance().getRegistrationController();
        // With the listener cleared and the state set to EXIT, a fresh startApp must open the main
        // screen held by XmsControl.
        reg.listener = null;
        reg.setState(RegistrationController.EXIT);
        new XmsMIDlet().startApp();

        Form main = waitForForm(app.chatui.MainScreen.class);
        // assertSame requires the very instance held by XmsControl, not just some MainScreen.
        assertSame(XmsControl.requireInstance().mainScreen, main);
        assertTrue(showsText(main, Strings.getInstance().get("messages", "Messages")));
    }

    @Test
    public void c_j38AboutShowsTheAppNameAndVersion() throws Exception {
        RegisteredApp.choose(Strings.getInstance().get("about", "About"));
        Form about = waitForForm(AlertDialog.class);
        // The About dialog's first child is the label that must carry the app name.
        assertEquals(Strings.getInstance().get("app_name", "Pocket Messenger"), ((Label) about.getChild(0)).getText());
        assertTrue(showsText(about, Strings.getInstance().get("version", "Version") + " : 1.0.0"));
        // After Ok the main screen must be current again, since step d_ starts from its menu.
        RegisteredApp.choose(Strings.getInstance().get("ok", "Ok"));
        waitForForm(app.chatui.MainScreen.class);
    }

    @Test
    public void d_j02ExitFromTheMainMenuConfirmsAndDestroysTheMidlet() throws Exception {
        XmsMIDlet midlet = XmsControl.requireInstance().midlet;
        RegisteredApp.choose(Strings.getInstance().get("exit", "Exit"));
        waitForForm(AlertDialog.class);
        // While the confirmation dialog is open the MIDlet still has a context, so choosing Exit
        // alone does not destroy it.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        RegisteredApp.choose(Strings.getInstance().get("yes", "Yes"));
        // The context goes away only after Yes, and not at once; this polls for up to about 15 s
        // until MIDletBridge no longer returns it.
        for (int i = 0; i < 300 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
