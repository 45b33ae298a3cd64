package com.ralnerex.j2me.xms;

import static com.ralnerex.j2me.xms.SignUp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.list.CountryEntry;
import ui.list.ComboBox;
import ui.list.Form;
import ui.list.UiThread;

/** A new user signs up by phone book (J11, J12, J13, J15, J19) in the running app against the server stand-in,
 * with the error paths on the way: an empty name, a too short and an invalid number, a wrong code. The steps run
 * in this order on one application. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhonebookSignUpTest {
    static final String NUMBER = "+491511234567";

    @BeforeClass
    public static void startWithAFriendInThePhoneBook() throws Exception {
        // Only Anna's number, with its spaces removed, is passed to someone below, which is why e_
        // expects one found friend out of the two entries.
        File book = File.createTempFile("phonebook", ".txt");
        FileWriter w = new FileWriter(book);
        w.write("FN:Anna Becker\nTEL:+49 151 23456781\n\nFN:Paul Fischer\nTEL:+49 170 5555555\n");
        w.close();
        // Set before start() so the path is in place when the app starts.
        System.setProperty("xms.phonebook", book.getPath());
        start();
        someone("+4915123456781", "Anna", "Becker", null);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_j11WelcomeLinksOpenTheBrowserAndPhoneBookStartsTheSignUp() throws Exception {
        await(text("connectFacebook"));
        press(text("terms"));
        press(text("privacy"));
        // browsed lists the opened links in order: terms first, then privacy.
        assertEquals("[http://m.messenger.example/enroll/terms.html, http://m.messenger.example/enroll/privacy.html]", browsed.toString());
        press(text("connectPhonebook"));
        await(text("displayNameTitle"));
    }

    @Test
    public void b_j12NameScreenHelpCancelAndAnEmptyNameBeforeTheNameIsKept() throws Exception {
        choose(text("help"));
        await(text("displayNameRegistrationHelpText"));
        choose(text("ok"));
        choose(text("cancel"));
        press(text("connectPhonebook"));
        // A last name of a single space leads to the name error, as an empty name does.
        type("Erika", " ");
        press(text("continue"));
        await(text("displayNameErrorText"));
        choose(text("ok"));
        type("Erika", "Mustermann");
        press(text("continue"));
        await(text("countrySelectionTitle"));
        assertEquals("Erika Mustermann", XmsControl.requireInstance().client.getDisplayName());
    }

    @Test
    public void c_j13CountryFromTheOperatorNumberCheckedConfirmedAndEdited() throws Exception {
        Form f = await(text("countrySelectionTitle"));
        awaitField(0, "49");
        final ComboBox box = (ComboBox) find(f, ComboBox.class, null);
        assertEquals("Germany", ((CountryEntry) box.getSelectedItem()).name);
        // -5 is the fire key, sent to the country combo box.
        UiThread.getInstance().post(() -> box.onKeyRelease(-5));
        onUiThread(() -> {                                     // "3" twice on a keypad: D, then E
            for (int i = 0; i < 2; i++) {
                UiThread.getInstance().getCurrent().keyPressed('3');
                UiThread.getInstance().getCurrent().keyReleased('3');
            }
        });
        // After D and then E, the selection lands on a country starting with E.
        assertEquals('E', ((CountryEntry) box.getSelectedItem()).name.charAt(0));
        choose(text("cancel"));
        // With country code 49, the three digits "151" are too short.
        type("49", "151");
        press(text("continue"));
        await(text("phoneRegisterErrorText"));                 // too short
        choose(text("ok"));
        type("1", "1234");
        press(text("continue"));
        // Country code 1 and number 1234 come back as "+11234", with CA as the country.
        await("+11234");
        assertEquals("CA", XmsControl.requireInstance().getDataStore().getCountryCode());
        // Back and then continue again reaches the server, which refuses this number.
        choose(text("back"));
        press(text("continue"));
        choose(text("yes"));
        await(text("invalidNumber"));                          // the server's 317
        choose(text("ok"));
        // 49 with 1511234567 gives NUMBER, which the server accepts.
        type("49", "1511234567");
        press(text("continue"));
        choose(text("yes"));
        await(text("verificationTitle"));
        press(text("editNumber"));
        await(text("countrySelectionTitle"));
        // Editing keeps the number already entered in the second field.
        awaitField(1, "1511234567");
        press(text("continue"));
        choose(text("yes"));
        await(text("verificationTitle"));
    }

    @Test
    public void d_j15WrongCodeThenTheCodeTheServerSent() throws Exception {
        String code = code(NUMBER);
        // An extra leading digit makes the code wrong.
        type("1" + code);
        press(text("continue"));
        await(text("verificationErrorTitle"));                 // the server's 313
        choose(text("ok"));
        type(code);
        press(text("continue"));
    }

    @Test
    public void e_j19PhoneBookUploadedFriendsCountedMainScreen() throws Exception {
        // "%@" in the text stands for the friend count, here 1.
        await(text("foundFriends").replace("%@", "1"));
        // Waits up to 300 × 50 ms = 15 s for the main screen.
        for (int i = 0; i < 300 && !(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen);
        assertTrue(server.command("users").indexOf("name=Erika Mustermann phone=" + NUMBER) >= 0);
    }
}
