package com.ralnerex.j2me.xms;

import static com.ralnerex.j2me.xms.SignUp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ui.list.UiThread;

/** A reinstall signed in with Facebook (J17): the account has a verified number, so the welcome back screen shows
 * the account's names and number ("edit number" and Cancel come back to it), and Continue goes on to the main screen
 * of the old account. */
public class WelcomeBackTest {
    static String account;

    @BeforeClass
    public static void startWithTheOldAccountOnTheServer() throws Exception {
        start();
        // The account's number is already verified, which is what leads a Facebook login to the
        // welcome back screen.
        account = someone("+4915111111111", "Erika", "Mustermann", "fb-erika");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void j17FacebookLoginFindsTheNumberWelcomeBackThenMainScreen() throws Exception {
        // The last name differs from the account's, so the fields filled below show the account's
        // names, not the login's.
        System.setProperty("facebook.account", "fb-erika;Erika;M.");
        press(text("connectFacebook"));
        await(text("welcomeBackIntro"));
        await("+4915111111111");
        // The screen fills its fields itself, after it is shown.
        awaitField(0, "Erika");
        awaitField(1, "Mustermann");
        press(text("editNumber"));
        await(text("countrySelectionIntro"));
        // Cancel on the country screen must lead back to the welcome back screen.
        choose(text("cancel"));
        await(text("welcomeBackIntro"));
        press(text("continue"));
        for (int i = 0; i < 600 && !(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen);
        // The session is the old account's, not a new one.
        assertEquals(account, XmsControl.requireInstance().client.getSession().getProperty("userId"));
    }
}
