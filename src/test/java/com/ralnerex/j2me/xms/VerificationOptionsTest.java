/*
 * Runs the sign-up once in the class setup, up to the code entry screen, and then runs two steps
 * in name order on that one application, because the second step starts from the number the first
 * one edits. timeout() runs the registration controller's TimeoutTask at once instead of waiting
 * for it, and that brings up the other options screen. The first step goes through help, support
 * and editing the number. The second switches on autoverify in the loaded configuration and asks
 * for a new code by call.
 */
package com.ralnerex.j2me.xms;

import static com.ralnerex.j2me.xms.SignUp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.util.Properties;
import com.ralnerex.sdk.ConfigInfo;
import ui.list.UiThread;

/** No code comes within the five minutes (J16): the other options screen offers help, the number, and a new code by
 * call, which the emulator build fetches itself (ralnerex.emulator.autoverify, J15). The steps run in this order on
 * one application. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VerificationOptionsTest {

    @BeforeClass
    public static void startAndAskForACode() throws Exception {
        start();
        press(text("connectPhonebook"));
        type("Jonas", "Weber");
        press(text("continue"));
        type("49", "1522345678");
        press(text("continue"));
        choose(text("yes"));
        await(text("verificationTitle"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void timeout() throws InterruptedException {
        // Running the task on the test thread does at once what the timer would do; await then
        // confirms that the other options screen is shown.
        new TimeoutTask(XmsControl.requireInstance().getRegistrationController()).run();
        await(text("otherOptionsTitle"));
    }

    @Test
    public void a_j16AfterTheTimeoutHelpSupportAndEditNumber() throws Exception {
        timeout();
        choose(text("help"));
        await(text("moreOptionsRegHelpText"));
        choose(text("ok"));
        press(text("contactSupport"));
        // browsed holds every URL passed to platformRequest through the proxied emulator from
        // SignUp.start, so contact support must have opened exactly this one link.
        assertEquals("[http://helpdesk.example/categories/20024497-nokia-s40]", browsed.toString());
        press(text("editNumber"));
        await(text("countrySelectionTitle"));
        // The last digit differs from the setup's number, so step b_ can tell that the edited
        // number is the one registered.
        type("49", "1522345679");
        press(text("continue"));
        choose(text("yes"));
        await(text("verificationTitle"));
    }

    @Test
    public void b_j16ResendByCallFetchedByTheEmulatorBuild() throws Exception {
        timeout();
        // The properties field is private, so reflection reaches the Properties object the running
        // app already holds and loads the flag into it after start-up.
        Field f = ConfigInfo.class.getDeclaredField("properties");
        f.setAccessible(true);
        ((Properties) f.get(null)).load(new StringReader("ralnerex.emulator.autoverify=true\n"));
        press(text("resendSMS"));
        for (int i = 0; i < 600 && !(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(UiThread.getInstance().getCurrent() instanceof app.chatui.MainScreen);
        // The registered phone ends in 9, the number entered in step a_.
        assertTrue(server.command("users").indexOf("name=Jonas Weber phone=+491522345679") >= 0);
    }
}
