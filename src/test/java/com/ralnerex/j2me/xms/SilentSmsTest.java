/*
 * Drives a new user's sign-up through the shared SignUp helpers with a phone identity set, and
 * checks that registration reaches the main screen with no code typed or texted. The second test
 * uses SmsUtil and SmsVerification directly: it opens a listener for one number and text, sends an
 * unrelated SMS first and the expected one after it, then waits for the notice. Both tests share
 * one server, which is started in the class setup and stopped after the class.
 */
package com.ralnerex.j2me.xms;

import static com.ralnerex.j2me.xms.SignUp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.EpnsListener;
import com.ralnerex.j2me.util.SmsUtil;
import com.ralnerex.j2me.util.SmsVerification;
import ui.list.UiThread;

/** On a phone (com.nokia.mid.imei set) the app verifies its number by a silent SMS to itself (J14): the client code
 * from the server, signed, sent through the SMS stand-in and checked on arrival; nobody types a code. */
public class SilentSmsTest {

    @BeforeClass
    public static void startOnAPhone() throws Exception {
        // Set before start() launches the app, so the app already sees it when it starts.
        System.setProperty("com.nokia.mid.imei", "356938035643809");
        start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void j14NumberVerifiedBySilentSms() throws Exception {
        press(text("connectPhonebook"));
        type("Paul", "Fischer");
        press(text("continue"));
        // Country code and national number go into the first two fields; the users check below
        // expects them joined as +491705555555.
        type("49", "1705555555");
        press(text("continue"));
        choose(text("yes"));
        // Polls every 50 ms for up to 600 rounds, about 30 s, until the main screen is current;
        // the assert after the loop reports a timeout.
        for (int i = 0; i < 600 && !(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen);
        assertTrue(server.command("users").indexOf("name=Paul Fischer phone=+491705555555") >= 0);
        assertFalse(rest("/sms/1/getMessage.json", "telephoneNumber", "+491705555555").has("message"));   // no code was texted
    }

    @Test
    public void j14AnUnrelatedSmsBeforeTheExpectedOneLeavesTheListenerOpen() throws Exception {
        // A one-element array lets the anonymous listener store the notice where the test thread
        // can read it.
        final String[] received = new String[1];
        // As the sends below show, the listener waits for the text "expected" from +491705550000
        // and reports "verified"; it must return true for the listener to be in place.
        assertTrue(SmsUtil.listenForSms(new SmsVerification(new EpnsListener() {
            public void onNotice(String text) {
                received[0] = text;
            }
        }, "+491705550000", "expected", "verified")));
        SmsUtil.sendSms("+491705559999", "Hello from someone else");
        // The pause gives the listener time to take in and pass over the unrelated message; if
        // that message closed the listener, received[0] would stay null.
        Thread.sleep(1500);
        SmsUtil.sendSms("+491705550000", "expected");
        for (int i = 0; i < 100 && received[0] == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("verified", received[0]);
    }
}
