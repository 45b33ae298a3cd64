package com.ralnerex.j2me.xms;

import static com.ralnerex.j2me.xms.SignUp.*;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ui.list.UiThread;

/** A new user signs up with Facebook (J18, J19) in the running app against the server stand-in: a sign-in that does
 * not come is cancelled, the next one brings the Facebook names, and a friend who uses XMS with Facebook is found.
 * Then the phone book from the Add screen (J32) takes the user through the number sign-up to a friend in the phone
 * book. The steps run in this order on one application. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookSignUpTest {

    @BeforeClass
    public static void startWithAFacebookFriend() throws Exception {
        start();
        // Anna has a Facebook id, so she is the friend found through Facebook.
        someone("+4915123456781", "Anna", "Becker", "fb-anna");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_j18WaitingForFacebookIsCancelled() throws Exception {
        // facebook.account is not set yet, so the sign-in never arrives and only Cancel leaves the
        // waiting screen.
        press(text("connectFacebook"));
        await(text("fbWaitingIntro"));
        choose(text("cancel"));
        await(text("connectPhonebook"));
    }

    @Test
    public void b_j18FacebookSignInNamesAndFriendsFoundOnTheMainScreen() throws Exception {
        // Given as id;first name;last name; the next sign-in brings these names.
        System.setProperty("facebook.account", "fb-lena;Lena;Fischer");
        press(text("connectFacebook"));
        await(text("displayNameTitle"));
        awaitField(0, "Lena");
        awaitField(1, "Fischer");
        press(text("continue"));
        // One friend found: Anna.
        await(text("foundFriends").replace("%@", "1"));
        // Polls at most 300 times 50 ms, about 15 s, for the main screen.
        for (int i = 0; i < 300 && !(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen);
        // A Facebook sign-up stores no phone number.
        assertTrue(server.command("users").indexOf("name=Lena Fischer phone=null") >= 0);
    }

    @Test
    public void c_j32ScanMyPhonebookSignsTheNumberUpThenFindsAFriendInThePhoneBook() throws Exception {
        final String jonas = someone("+4915223456782", "Jonas", "Weber", null);   // in stubs/phonebook.txt
        choose(text("add"));
        press(text("connectPhonebook"));
        await(text("countrySelectionTitle"));
        // The country code and the national number are typed separately; the code is then asked
        // for the full +49 number.
        type("49", "15177777777");
        press(text("continue"));
        choose(text("yes"));
        await(text("verificationTitle"));
        type(code("+4915177777777"));
        press(text("continue"));
        await(text("foundFriends").replace("%@", "1"));
        assertTrue(((ping.contact.PingContactControl) XmsControl.requireInstance().client.getContactControl()).getBuddy(jonas) != null);
        // The same user now has the number, so the number sign-up extended the Facebook account
        // and made no new one.
        assertTrue(server.command("users").indexOf("name=Lena Fischer phone=+4915177777777") >= 0);
        choose(text("add"));
        // Once the phone book has been scanned, the Add screen offers a rescan instead.
        await(text("rescanPhonebook"));
    }
}
