package com.ralnerex.j2me.xms;

import static com.ralnerex.j2me.xms.SignUp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ui.list.UiThread;

/** A reinstall (J17): the number typed belongs to an account already (the server's 320), so the reconnect screen
 * offers "That's not me" (a code for the number anyway) and "Reconnect with Facebook", which signs in to the old
 * account with its Facebook login and goes on to the main screen. */
public class ReinstallTest {
    static final String NUMBER = "+4915111111111";
    static String account;

    @BeforeClass
    public static void startWithTheOldAccountOnTheServer() throws Exception {
        // The old account is made on the server after the app is up but before any number is
        // typed, so NUMBER already belongs to it when the app asks.
        start();
        account = someone(NUMBER, "Erika", "Mustermann", "fb-erika");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Country code and local part go into the first two fields; the reconnect screen must show
     * both the "That's not me" option and the full international number.
     */
    private static void enterTheNumber() throws InterruptedException {
        type("49", "15111111111");
        press(text("continue"));
        choose(text("yes"));
        await(text("thatNotMe"));
        await(NUMBER);
    }

    @Test
    public void j17ReconnectScreenThatsNotMeThenReconnectWithFacebook() throws Exception {
        press(text("connectPhonebook"));
        type("Erika", "Mustermann");
        press(text("continue"));
        enterTheNumber();
        press(text("thatNotMe"));
        await(text("verificationTitle"));
        // "That's not me" still has the server text a code to the number.
        assertEquals(6, code(NUMBER).length());
        press(text("editNumber"));
        enterTheNumber();
        // The id matches the Facebook id someone() registered, so this login reaches the old
        // account.
        System.setProperty("facebook.account", "fb-erika;Erika;Mustermann");
        press(text("reconnectFacebook"));
        // Polls up to 600 × 50 ms = 30 s for the main screen.
        for (int i = 0; i < 600 && !(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen);
        // The session belongs to the account made above, not to a new one.
        assertEquals(account, XmsControl.requireInstance().client.getSession().getProperty("userId"));
    }
}
