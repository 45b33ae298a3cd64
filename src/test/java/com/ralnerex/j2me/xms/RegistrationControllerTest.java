package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import com.ralnerex.sdk.ClientSession;
import persistence.PersistenceHelperFactory;

/**
 * RegistrationController's state machine on the events of the registration flow, with the states kept in
 * RegistrationPersistence over the file persistence helper. The steps that talk to the server are represented
 * by the state they leave behind; the PingClient is not needed on these paths.
 */
public class RegistrationControllerTest {

    /** Records what RegistrationFlowControl would be told: the states (onPriority) and the dialogs (onLevel). */
    static final class Flow implements EpnsListener {
        final Vector states = new Vector();
        /**
         * -1 until a dialog is asked for.
         */
        int level = -1;

        public void onPriority(int state) {
            // Kept as strings so the Vector's toString can be compared with a literal list.
            states.addElement(String.valueOf(state));
        }

        public void onLevel(int dialog) {
            level = dialog;
        }
    }

    private Flow flow;

    @BeforeClass
    public static void boot() {
        org.microemu.app.Headless.main(new String[0]);
        PersistenceHelperFactory.createPersistenceHelper("test");
    }

    @Before
    public void clearStore() {
        // Each test starts with no stored registration state.
        PersistenceHelperFactory.getPersistenceHelper().removeEntry("Registration Persistence");
        flow = new Flow();
    }

    private RegistrationController controller() {
        // A new persistence over the same helper reads what earlier controllers stored, as after a
        // restart.
        RegistrationPersistence data = new RegistrationPersistence(PersistenceHelperFactory.getPersistenceHelper(),
                new ClientSession("RegistrationControllerTest"));
        RegistrationController controller = new RegistrationController(data, null, new ReservedHolder());
        // The listener is set after construction, so only what happens from here on is recorded.
        controller.listener = flow;
        return controller;
    }

    @Test
    public void phonebookRegistrationMovesThroughItsStatesToExit() {
        RegistrationController c = controller();
        assertFalse(c.isRegistering());
        c.advance();                                           // welcome screen: sign up with the phone book
        c.advance();                                           // name entered
        c.setState(RegistrationController.WAITING_FOR_SMS);    // verification code requested
        c.onSync();                                            // five minutes without a code
        c.setState(RegistrationController.CONTACT_DISCOVERY);  // number verified, friends are searched
        c.onCount(3);                                          // discovery found three friends

        assertEquals("[1, 2, 1002, 17, 14, 15]", flow.states.toString());
        assertEquals(3, c.friendCount);
        assertFalse(c.isRegistering());
        assertTrue(c.registrationData.isRegistrationFinished());
        // The state was stored, so a new controller starts at EXIT.
        assertEquals(RegistrationController.EXIT, controller().state);   // after a restart
    }

    @Test
    public void restartErrorsAndCancelLeadToTheirScreens() throws Exception {
        RegistrationController c = controller();
        c.advance();
        c.advance();
        c.setState(RegistrationController.WAITING_FOR_SMS);
        // The timer is one millisecond in the past, so the time is up on resume.
        c.registrationData.setTimer(System.currentTimeMillis() - 1);

        c = controller();                                      // restart while waiting for the code, time is up
        c.resumeState();
        assertEquals(RegistrationController.AUTO_PIN_TIMEOUT, c.state);

        Hashtable parameters = new Hashtable();
        parameters.put("errorParameters:example_phone_number", "+4915112345678");
        c.setState(RegistrationController.TELEPHONE_NUMBER_ENTRY);
        c.onException(EpnsCommunicator.buildErrorFromTable(317, "invalid", "test", parameters));
        assertEquals(RegistrationController.TELEPHONE_NUMBER_ENTRY, c.state);
        // The example number in the error parameters goes into the form items.
        assertEquals("+4915112345678", c.registrationData.formItems.get("PhoneNumber example"));
        assertEquals(1, flow.level);

        c.onException(EpnsCommunicator.buildErrorFromTable(320, "purge", "test", new Hashtable()));
        assertEquals(12, c.state);                             // number purged: reconnect screen

        c.startVerification(true);                             // "reconnect with Facebook"
        // startVerification moves on asynchronously: 300 × 20 ms = 6 s at most.
        for (int i = 0; i < 300 && c.state != RegistrationController.PIN_ENTRY; i++) {
            Thread.sleep(20);
        }
        assertEquals(RegistrationController.PIN_ENTRY, c.state);
        c.cancelRegistration();                                // back from the Facebook login
        assertEquals(12, c.state);
        // Cancelling the login also clears the reconnect flag.
        assertFalse(c.registrationData.isFacebookReconnect());
        c.cancelRegistration();
        // A second cancel goes back from the reconnect screen to INIT.
        assertEquals(RegistrationController.INIT, c.state);
    }
}
