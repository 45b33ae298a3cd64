/*
 * Runs phone-number and Facebook registration as a state machine held in the state field. setState
 * saves every state except SENDING_SMS to RegistrationPersistence and reports it to the listener,
 * so resumeState can pick up after a restart. Network work runs as Runnable tasks passed to
 * dispatch, and those tasks call back into the package-private methods here. Protocol and IO
 * failures from those tasks go to handleProtocolError and handleIoError, which pick the next state
 * and report a level to the listener. A Timer runs TimeoutTask five minutes after a code request
 * and calls onSync, which moves a waiting state to AUTO_PIN_TIMEOUT.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.groupchat.SdkCredentials;
import app.account.RestfulResult;
import app.account.RestfulServiceFactory;
import app.profile.ProfileDemographics;
import app.util.Logger;
import app.util.TaskExecutor;
import com.ralnerex.j2me.util.SmsVerification;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ConfigInfo;
import com.ralnerex.sdk.ProtocolException;
import logging.AnalyticsLogger;
import ping.PingClient;
import ping.contact.PingContactControl;

public final class RegistrationController implements EpnsListener {
    
    // STATES
    public static final int INIT = 0;

    public static final int AUTHENTICATE = 1;

    public static final int TELEPHONE_NUMBER_ENTRY = 2;
    
    /**
     * From here advance() starts user discovery, and resumeState() restarts verification using the
     * Facebook reconnect flag.
     */
    public static final int PIN_ENTRY = 13;

    public static final int CONTACT_DISCOVERY = 14;

    public static final int EXIT = 15;

    public static final int AUTO_PIN_TIMEOUT = 17;

    /**
     * advance() treats CHECK_PHONEBOOK and FULL_NAME the same way, by queuing a
     * ContinueRegistrationTask.
     */
    public static final int CHECK_PHONEBOOK = 2002;
    public static final int FULL_NAME = 2003;

    public static final int AUTHORIZING_SMS_LISTENER = 1001;

    /**
     * setState never saves this value, so after a restart the controller resumes from the state
     * saved before the SMS send began.
     */
    public static final int SENDING_SMS = 10;

    public static final int WAITING_FOR_SMS = 1002;

    /**
     * VerifyCodeTask treats this error id as a wrong code rather than a general failure, so the
     * user can try again.
     */
    public static final int ERROR_PIN = 313;
    /**
     * Every path that requests or sends a code treats this error id as success and calls
     * onRegistrationSuccess.
     */
    public static final int ALREADY_REGISTERED = 319;
    
    public static final int GOOGLE_AUTHENTICATE = 2001;

    /**
     * Filled by onCount just before the state moves to EXIT.
     */
    int friendCount;

    private final Timer timer = new Timer();

    /**
     * The only timeout currently scheduled; scheduleTimeout cancels it before it schedules a new
     * one.
     */
    private TimerTask timeoutTask;

    /**
     * setState checks this for null, but advance, handleProtocolError, onConnectionFailure,
     * onNotice and startVerification call it directly, so it must be set before any of them runs.
     */
    public EpnsListener listener;

    /**
     * Package-private so the tasks can read it directly and stop when it has changed while they
     * were blocked on the network.
     */
    int state = INIT;

    final RegistrationPersistence registrationData;

    final PingClient service;

    /**
     * Set by SendVerificationTask while an incoming SMS is awaited; cancelPending finishes it and
     * clears it.
     */
    SmsVerification pendingLogin;

    /**
     * VerifyCodeTask synchronizes on this object, so code checks run one at a time.
     */
    final byte[] lock = new byte[0];

    private final TaskExecutor dispatcher = new TaskExecutor();
    
    /**
     * When false, dispatch runs each task on the calling thread instead of the executor.
     */
    private boolean asyncEnabled = true;

    private ReservedHolder context = null;

    public RegistrationController(final RegistrationPersistence registrationData, final PingClient service,
        final ReservedHolder context) {
        this.registrationData = registrationData;
        this.service = service;
        this.context = context;

        // A stored value of -1 is read as "nothing saved" and becomes INIT.
        state = registrationData.getState();
        if (state == -1) {
            state = INIT;
        }
    }
    
    /**
     * Moves the flow on by one step when the user confirms the current screen; some cases change
     * state directly and others queue a task that changes it later.
     */
    public final void advance() {
        switch (state) {

        case INIT: {
            setState(AUTHENTICATE);
            return;
        }

        case PIN_ENTRY:
            startUserDiscovery();
            return;
        case CHECK_PHONEBOOK:
        case FULL_NAME:
            // Reports level 20 before the background continuation starts.
            listener.onLevel(20);
            dispatch(new ContinueRegistrationTask(this));
            return;
        case AUTHENTICATE: {
            setState(TELEPHONE_NUMBER_ENTRY);
            return;
        }
        case AUTO_PIN_TIMEOUT:
        case WAITING_FOR_SMS: {
            // In both waiting states, the code the user typed into the "Verification Code" form
            // item is submitted through onNotice.
            onNotice((String) registrationData.formItems.get("Verification Code"));
            return;
        }
        case TELEPHONE_NUMBER_ENTRY: {
            // The flag is true when Facebook credentials or a telephone number are already stored,
            // and SendVerificationTask receives it as its callVerification value.
            sendSms(hasFacebookCredentials() || hasTelephoneNumber());
            return;
        }
        default:
            // Any state without a next step, such as EXIT or SENDING_SMS, throws here.
            throw new IllegalStateException("Couldn't switch to next state from: " + state);
        }
    }

    public final void dispatch(final Runnable command) {
        if (asyncEnabled) {
            dispatcher.submit(command);
        } else {
            command.run();
        }
    }

    /**
     * Writes the name built from the stored first and last name, clears the session's address book
     * digest property, and saves the session.
     */
    final void storeAuthDigest() throws IOException {
        final ClientSession session = service.getSession();
        
        registrationData.setName(ProfileDemographics.updateName(registrationData.getFirstName(),
            registrationData.getLastName(), session));

        session.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", null);
        session.save();
    }

    /**
     * The state is set to SENDING_SMS before the task is queued, because the task and
     * requestVerificationCode return early once the state is anything else.
     */
    public final synchronized void sendSms(final boolean tryLogin) {
        setState(RegistrationController.SENDING_SMS);
        dispatch(new SendVerificationTask(this, tryLogin));
    }

    /**
     * Logs in only when the session has no access_token, then resets the session after the login.
     */
    public final void ensureAccessToken() throws IOException {
        final ClientSession session = service.getSession();
        if (session.getProperty("access_token") == null) {
            service.login();
            service.resetSession();
        }
    }

    final void cancelPending() {
        if (pendingLogin != null) {
            pendingLogin.finish();
            pendingLogin = null;
        }
    }

    public final void requestVerificationCode(final String fullPhoneNumber, final boolean call) {
        try {
            // Marks this as the server-requested code path; VerifyCodeTask reads the flag when a
            // code is rejected, and SendVerificationTask sets it to false once its own SMS has
            // been sent.
            registrationData.setVerificationType(true);

            service.connectSynchronously();

            // The connect can block, so the state is checked afterwards; if the user cancelled in
            // the meantime, no code is requested.
            if (state != SENDING_SMS && state != AUTO_PIN_TIMEOUT) {
                return;
            }

            service.requestVerificationCode(fullPhoneNumber, call);
            // The five-minute timeout is started before the state becomes WAITING_FOR_SMS, so
            // resumeState finds a saved deadline for that state.
            startTimeout();
            setState(WAITING_FOR_SMS);
            // shortcut
            final String autoverify = ConfigInfo.getValue("ralnerex.emulator.autoverify");
            // When the emulator autoverify config value is "true", the code is fetched from the
            // server and submitted without any user input.
            if ("true".equals(autoverify)) {
                // get code
                final Hashtable args = new Hashtable();
                args.put("telephoneNumber", fullPhoneNumber);
                final RestfulResult result = RestfulServiceFactory.getInstance().callService(
                        GetMessageRequest.INSTANCE, service.getSession(), args);
                String verificationCode = null;
                if (result != null) {
                    final String message = result.getValue("message");
                    if (message != null) {
                        String smsMessage = message.trim();
                        // Takes the first word after the first colon; for example "Code: 4711
                        // sent" becomes "4711". With no colon, or a colon at index 0, the whole
                        // trimmed message is used.
                        int delimIndex = smsMessage.indexOf(":");
                        if (0 < delimIndex) {
                            smsMessage = smsMessage.substring(delimIndex + 1).trim();
                            delimIndex = smsMessage.indexOf(" ");
                            smsMessage = delimIndex < 0 ? smsMessage : smsMessage.substring(0, delimIndex);
                        }
                        verificationCode = smsMessage;
                    }
                }
                Logger.logDebug("DEBUG", " 22 Your telephone number verification code is: " + verificationCode);
                // The state is WAITING_FOR_SMS at this point, so onNotice accepts the code and
                // queues a VerifyCodeTask.
                onNotice(verificationCode);
            }
        } catch (final IOException e) {
            handleIoError(e);
        } catch (final ProtocolException e) {
            if (e.getErrorId() == ALREADY_REGISTERED) {
                onRegistrationSuccess();
            } else {
                handleProtocolError(e);
            }
        }
    }

    /**
     * Builds one ContactDiscovery, starts only the scans that were asked for, then starts
     * discovery.
     */
    public final void showDialogs(final boolean checkPhonebook, final boolean facebookScan) {
        final ContactDiscovery discovery = new ContactDiscovery(this);

        if (checkPhonebook) {
            discovery.startPhonebookScan();
        }
        if (facebookScan) {
            discovery.startFacebookScan();
        }
        discovery.startDiscovery();
    }

    /**
     * Called once the number is verified: it stores the phone number, then goes to the phonebook
     * check, to contact discovery, or straight to EXIT.
     */
    final void onRegistrationSuccess() {

        Logger.logDebug("RegistrationControl", "Client verification was successful.");

        final XmsControl control = XmsControl.requireInstance();
        // analytics
        AnalyticsLogger.getInstance().onBody("EVENT_REGISTRATION_COMPLETED_PB");

        storePhoneNumber(registrationData.getFullPhoneNumber());

        // The welcome-back flag is cleared before going to CHECK_PHONEBOOK so the same detour is
        // not taken again.
        if (registrationData.isPhonebookFromWelcomeBack()) {
            registrationData.setPhonebookFromWelcomeBack(false);
            setState(CHECK_PHONEBOOK);
        } else {
            final boolean phoneBookScan = control.verifyServer();
            final boolean facebookScan = control.isFacebookLinked();

            // With neither scan needed, onCount(0) ends the flow in EXIT with a friend count of
            // zero.
            if (!phoneBookScan && !facebookScan) {
                onCount(0);
            } else {
                setState(CONTACT_DISCOVERY);
                showDialogs(phoneBookScan, facebookScan);
            }
        }
    }

    /**
     * Records the failure, then picks the next state from the error id. For example, error 317
     * during SENDING_SMS cancels the pending SMS, saves the server's example number, returns to
     * TELEPHONE_NUMBER_ENTRY and reports LEVEL_PHONE_INVALID without calling the error handler.
     */
    final void handleProtocolError(final ProtocolException e) {
        final int errorId = e.getErrorId();

        // analytics
        final Hashtable parameters = new Hashtable(2);
        parameters.put("ProtocolException: ", String.valueOf(errorId));
        parameters.put("STATE: ", String.valueOf(state));
        AnalyticsLogger.getInstance().onRecord("EVENT_REGISTRATION_FAILED", parameters);

        String errorString;
        switch (errorId) {
        case 317:
            errorString = "Invalid phone number";
            break;
        case 320:
            errorString = "Confirm purge";
            break;
        default:
            errorString = "Failure " + errorId;
            break;

        }
        
        Logger.logException("RegistrationControl", errorString, e);
        int failureState = TELEPHONE_NUMBER_ENTRY;

        // An SMS listener can exist only in these two states, so only they cancel it.
        if (state == SENDING_SMS || state == AUTHORIZING_SMS_LISTENER) {
            cancelPending();
        }

        if (errorId == 320) {
            failureState = 12;
        } else if (errorId == 317) {
            // save hint parameter from the server
            final String hint = e.getParameter("errorParameters:example_phone_number");
            if (hint != null) {
                registrationData.formItems.put("PhoneNumber example", hint);
            }
        }
        // Error 114 goes to PIN_ENTRY and returns before any listener level is reported.
        if (errorId == 114) {
            setState(PIN_ENTRY);
            return;
        }

        // A failure during contact discovery ends the flow instead of returning to number entry.
        if (state == CONTACT_DISCOVERY) {
            failureState = EXIT;
        }
        
        // The waiting states are kept, so the user can still enter a code after the error.
        if (state != AUTO_PIN_TIMEOUT && state != WAITING_FOR_SMS) {
            setState(failureState);
        }
        if (errorId != 317 && errorId != 320) {
            listener.onLevel(6);
        }
        if (errorId == 317) {
            listener.onLevel(RegistrationFlowControl.LEVEL_PHONE_INVALID);
        }
        if (errorId != 320 && errorId != 317) {
            XmsControl.requireInstance().errorHandler.isAllowed(e);
        }
    }

    /**
     * Handles IOExceptions; returns to phone number entry if an SMS was being sent.
     */
    final void handleIoError(final IOException e) {
        // analytics
        final Hashtable params = new Hashtable(2);
        params.put("IOException: ", e.getMessage());
        params.put("STATE: ", String.valueOf(state));
        AnalyticsLogger.getInstance().onRecord("EVENT_REGISTRATION_FAILED", params);

        // Only an interrupted SMS send goes back to number entry; every other state stays as it is
        // and only a level is reported.
        if (state == SENDING_SMS) {
            setState(TELEPHONE_NUMBER_ENTRY);
        }

        onConnectionFailure(e);
    }

    final void onConnectionFailure(final IOException e) {
        Logger.logException("RegistrationControl", "connection failure in registartion control", e);
        listener.onLevel(RegistrationFlowControl.LEVEL_IO_ERROR);
    }

    /**
     * Called with the current state by resumeState to save it again and notify the listener again.
     */
    public final void setState(final int newState) {
        Logger.logDebug("RegistrationControl", "Switching to: " + newState);
        state = newState;
        // don't store sentSms state
        if (SENDING_SMS != state) {
            registrationData.setState(state);
        }
        if (null != listener) {
            listener.onPriority(state);
        }
        // Reaching EXIT also marks the registration as finished in the saved data.
        if(newState == EXIT){
            registrationData.markRegistrationFinished();
        }
    }

    /**
     * Takes the friend count from discovery and ends the flow.
     */
    public final void onCount(final int param) {
        this.friendCount = param;
        setState(EXIT);
    }

    /**
     * Routes discovery errors to the same handlers used by registration; other exception types are
     * only logged.
     */
    public final void onException(final Exception exception) {
        if(exception instanceof ProtocolException){
            // user negotiation errors
            handleProtocolError((ProtocolException)exception);
        } else if (exception instanceof IOException){
            // connection errors
            handleIoError((IOException)exception);
        } else {
            Logger.logException("RegistrationControl", "USER DISCOVERY ERROR", exception);
        }
    }
    
    /**
     * Only logs; the state does not change.
     */
    public final void onTimeout() {        
        Logger.logDebug("RegistrationControl", "USER DISCOVERY TIMEOUT");
    }
    
    /**
     * Clears the reconnect flag, copies the Facebook id, token and app id from the form data into
     * the session, saves it, then asks the contact control to retrieve contacts.
     */
    final void registerFacebook() {
        // analytics
        AnalyticsLogger.getInstance().onBody("EVENT_REGISTRATION_COMPLETED_FB");

        registrationData.setFacebookReconnect(false);
        
        service.getSession()
                .setProperty("facebook_id", registrationData.getFacebookUserId())
                .setProperty("facebook_accessToken", registrationData.getFacebookAccessToken())
                .setProperty("facebook_appid", (String) registrationData.formItems.get("Facebook app id")).save();

        ((PingContactControl) service.getContactControl()).retrieveContacts(true);
    }

    
    /**
     * Null is stored as it is; a non-null number must start with '+', so "+15550100" is accepted
     * and "015550100" throws.
     */
    private void storePhoneNumber(String telephoneNumber) {
        if (telephoneNumber != null && telephoneNumber.charAt(0) != '+') {
            throw new IllegalArgumentException("Phone number should be in international format.");
        }
        final ClientSession session = service.getSession();
        session.setProperty("telephoneNumber", telephoneNumber);
        session.save();
    }

    public final boolean hasTelephoneNumber() {
        final ClientSession session = service.getSession();
        return (session.getProperty("telephoneNumber") != null);
    }

    /**
     * @return true if the facebook id and access token are stored in the session properties.
     */
    public final boolean hasFacebookCredentials() {
        final ClientSession session = service.getSession();
        boolean result = true;
        result = result && (session.getProperty("facebook_id") != null);
        result = result && (session.getProperty("facebook_accessToken") != null);
        return result;
    }

    /**
     * Notice of code arrival from UI side or after automatic request of code through call/ Will try to send the code to
     * the server
     * 
     * @param securityCode the verification code received through a call or sms
     */
    public final void onNotice(final String securityCode) {
        // Codes that arrive in any other state are ignored, for example a late code after EXIT.
        if (state == AUTHORIZING_SMS_LISTENER || state == WAITING_FOR_SMS || state == AUTO_PIN_TIMEOUT) {
            // from now on the verification code processing should be sequential
            listener.onLevel(RegistrationFlowControl.LEVEL_TALKING_TO_SERVER);
            // Verification goes through dispatch, and VerifyCodeTask holds the lock, so two codes
            // are never checked at the same time.
            dispatch(new VerifyCodeTask(this, securityCode));
        }
    }

    /**
     * Called by TimeoutTask and by VerifyCodeTask; it changes state only from the two waiting
     * states, so a late timer does nothing after success.
     */
    public final void onSync() {
        if (state == AUTHORIZING_SMS_LISTENER || state == WAITING_FOR_SMS) {
            setState(AUTO_PIN_TIMEOUT);
        }
    }

    /**
     * The deadline is saved as an absolute time (now plus 300000 ms) so resumeState can schedule
     * only the time that is left.
     */
    final synchronized void startTimeout() {
        // five minutes
        registrationData.setTimer(System.currentTimeMillis() + 300000L);
        scheduleTimeout(300000L);
    }

    /**
     * Cancels any earlier task first, so at most one timeout is pending.
     */
    private synchronized void scheduleTimeout(final long timeout) {
        if (null != timeoutTask) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timeoutTask = new TimeoutTask(this);
        timer.schedule(timeoutTask, timeout);
    }

    public final void cancelRegistration() {
        // analytics
        final Hashtable params = new Hashtable(1);
        params.put("STATE: ", String.valueOf(state));
        AnalyticsLogger.getInstance().onRecord("EVENT_REGISTRATION_CANCELLED", params);

        // Only these states can have an SMS listener to finish.
        if (state == WAITING_FOR_SMS || state == AUTHORIZING_SMS_LISTENER) {
            cancelPending();
        }

        // Goes back to INIT unless one of the flags below applies; each flag is cleared once it
        // has been used.
        int nextState = INIT;
        if (state == PIN_ENTRY && registrationData.isFacebookReconnect()) {
            // Cancelling PIN entry during a Facebook reconnect moves to state 12 instead of INIT.
            nextState = 12;
            // reset reconnection flag
            registrationData.setFacebookReconnect(false);
        } else if (registrationData.isPhonebookFromWelcomeBack()) {
            nextState = CHECK_PHONEBOOK;
            // reset phonebook scan flag
            registrationData.setPhonebookFromWelcomeBack(false);
        }
        setState(nextState);
    }

    /**
     * Restarts the work for the saved state, for example after the app is relaunched.
     */
    final void resumeState() {
        switch (state) {
        case PIN_ENTRY: {
            final boolean isFbAuth = registrationData.isFacebookReconnect();
            startVerification(isFbAuth);
            return;
        }
        case GOOGLE_AUTHENTICATE: {
            startUserDiscovery();
            return;
        }
        case CONTACT_DISCOVERY: {
            final ClientSession session = service.getSession();
            // require full resync
            session.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", null);
            setState(state);
            final boolean phonebookScan = hasTelephoneNumber();
            final boolean facebookScan = hasFacebookCredentials();
            showDialogs(phonebookScan, facebookScan);
            return;
        }
        case WAITING_FOR_SMS: {
            // Continue timeout
            final long timeout = registrationData.getTimer() - System.currentTimeMillis();
            if (timeout > 0) {
                scheduleTimeout(timeout);
                setState(WAITING_FOR_SMS);
            } else {
                setState(AUTO_PIN_TIMEOUT);
            }
            return;
        }
        case AUTHORIZING_SMS_LISTENER: {
            // pendingLogin is null after construction, so there is no SMS listener left to wait on
            // and the flow moves to the timed-out state.
            setState(AUTO_PIN_TIMEOUT);
            return;
        }
        case AUTO_PIN_TIMEOUT: {
            setState(AUTO_PIN_TIMEOUT);
            return;
        }
        default: {
            setState(state);
        }
        }
    }

    public final boolean isRegistering() {
        // not in Init or Exit states
        return state != INIT && state != EXIT;
    }

    /**
     * Sets GOOGLE_AUTHENTICATE before queuing SessionStartTask.
     */
    private void startUserDiscovery() {
        setState(GOOGLE_AUTHENTICATE);
        dispatch(new SessionStartTask(this));
    }

    /**
     * Makes sure an access token exists before the Facebook id and token are registered with the
     * service.
     */
    final void storeFacebookCredentials() throws IOException {
        ensureAccessToken();

        final String key = registrationData.getFacebookUserId();
        final String secret = registrationData.getFacebookAccessToken();
        service.registerFacebook(key, secret);
    }

    /**
     * The Facebook scan always runs; the phonebook scan runs only when phonebookScan is true. The
     * state becomes CONTACT_DISCOVERY before the connect, so a failure here ends in EXIT through
     * handleProtocolError.
     */
    protected final void finishRegistration(final boolean phonebookScan) throws IOException {
        setState(CONTACT_DISCOVERY);

        service.connectSynchronously();

        final ContactDiscovery discovery = new ContactDiscovery(this);
        if (phonebookScan) {
            discovery.startPhonebookScan();
        }
        discovery.startFacebookScan();
        discovery.startDiscovery();
    }

    /**
     * Tries to log in with the Facebook id and token. It returns true when the login works and
     * false on error 108, after putting the old session credentials back; other protocol and IO
     * errors are rethrown, and any other exception becomes a RuntimeException.
     */
    private boolean authorizeFacebook() throws IOException {
        final String fbuid = registrationData.getFacebookUserId();
        final String accessToken = registrationData.getFacebookAccessToken();

        // Ping skd stores credentials into session object, so will read old values from it
        // in order to put them back if login fails.
        final ClientSession oldSession = service.getSession();

        // Takes a snapshot of the current credentials before the session properties are
        // overwritten, so they can be restored if the login fails.
        final SdkCredentials credentials = new SdkCredentials(oldSession);

        service.disconnect();

        oldSession.setProperty("key", fbuid);
        oldSession.setProperty("secret", accessToken);
        oldSession.setProperty("Client.credential_type", "facebook");
        oldSession.save();

        boolean authorized = false;
        try {
            service.resetSession();
            service.login();
            authorized = true;
        } catch (final Exception e) {
            // To avoid errors, we restore the old session properties before passing the exception on.
            oldSession.setProperty("key", credentials.key).setProperty("secret", credentials.secret).setProperty("Client.credential_type", credentials.credentialType)
                .setProperty("userId", credentials.userId).setProperty("access_token", credentials.accessToken).setProperty("expires_in", credentials.expiresIn).save();
            if (e instanceof ProtocolException) {
                final ProtocolException pe = (ProtocolException) e;
                if (pe.getErrorId() != 108) {
                    throw pe;
                }
            } else if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                Logger.logException("RegistrationControl", "Unexpected exception during registration", e);
                throw new RuntimeException(e.getMessage());
            }
        }
        return authorized;
    }

    /**
     * Returns the first verified number from the service, or null when there is none.
     */
    private String getVerifiedNumber() throws IOException {
        String verified = null;
        final Vector verifiedNumbers = service.getVerifiedNumbers();
        if (verifiedNumbers != null && verifiedNumbers.size() > 0) {
            verified = (String) verifiedNumbers.elementAt(0);
        }
        return verified;
    }

    /**
     * Uses the profile's first and last name; if both are blank, it splits the full name on spaces
     * and keeps the first and last part, so a three-word name keeps words one and three. Names
     * still missing are stored as empty strings.
     */
    private void storeFacebookName() throws IOException {

        final ClientSession session = service.getSession();
        String firstName = ProfileDemographics.getDemographic("first_name", session);
        String lastName = ProfileDemographics.getDemographic("last_name", session);

        if (EpnsCommunicator.isBlank(firstName) && EpnsCommunicator.isBlank(lastName)){                           
            final String name = ProfileDemographics.getDemographic("name", session);
            String[] parts = null;
            if (!EpnsCommunicator.isBlank(name) && name.indexOf(" ") != -1) {
                parts = EpnsCommunicator.splitString(name, " ");
                if (parts.length >= 2) {
                    parts = new String[] {
                            parts[0], parts[parts.length - 1]
                    };
                } else {
                    parts = null;
                }
            }
            if (parts != null && parts.length == 2) {
                firstName = parts[0];
                lastName = parts[1];
            }
        }

        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        registrationData.setFullName(firstName, lastName);
    }

    /**
     * Reports level 20, then queues a StateChangeTask with the tryLogin flag.
     */
    public final void startVerification(final boolean tryLogin) {
        listener.onLevel(20);
        dispatch(new StateChangeTask(this, tryLogin));
    }

    /**
     * The welcome-back flag is set when leaving CHECK_PHONEBOOK, so a later success or cancel
     * comes back to the phonebook check.
     */
    public final void resetToStart() {
        if (state == CHECK_PHONEBOOK) {
            registrationData.setPhonebookFromWelcomeBack(true);
        }
        setState(TELEPHONE_NUMBER_ENTRY);
    }

    /**
     * Handles a Facebook reconnect. A verified number equal to the one entered finishes with a
     * phonebook scan; a different verified number stores the Facebook name and that number and
     * goes to CHECK_PHONEBOOK; no verified number finishes without a phonebook scan; a failed
     * login registers the Facebook credentials on the current account first.
     */
    static void reconnectWithFacebook(final RegistrationController controller)
        throws IOException {
        Logger.logDebug("RegistrationControl", "Reconnecting with FB");

        final boolean authorized = controller.authorizeFacebook();
        Logger.logDebug("RegistrationControl", "User authorized: " + authorized);
        if (authorized) {
            final String prefilled = controller.registrationData.getFullPhoneNumber();
            final String verified = controller.getVerifiedNumber();
            if (verified != null) {
                if (prefilled.equals(verified)) {
                    Logger.logDebug("RegistrationControl", "user registered with prefilled number");
                    controller.storeAuthDigest();
                    controller.storePhoneNumber(verified);
                    controller.registerFacebook();
                    controller.finishRegistration(true);
                } else {
                    Logger.logDebug("RegistrationControl", "user registered with another number");
                    controller.storeFacebookName();
                    controller.storePhoneNumber(verified);
                    controller.registerFacebook();
                    controller.setState(CHECK_PHONEBOOK);
                }

            } else {
                Logger.logDebug("RegistrationControl", "user doesn't have verified numbers");
                controller.storeAuthDigest();
                controller.registerFacebook();
                controller.finishRegistration(false);
            }
        } else {

            controller.storeFacebookCredentials();
            controller.storeAuthDigest();
            controller.registerFacebook();
            controller.finishRegistration(false);
        }
    }

    /**
     * Handles a Facebook login. A verified number is stored and leads to CHECK_PHONEBOOK; without
     * one, the flow stops at FULL_NAME when no name is stored yet, otherwise it finishes without a
     * phonebook scan. A failed login registers the credentials on the current account first.
     */
    static void loginWithFacebook(final RegistrationController controller)
        throws IOException {
        Logger.logDebug("RegistrationControl", "Logging in with FB");

        final boolean authorized = controller.authorizeFacebook();
        Logger.logDebug("RegistrationControl", "User authorized: " + authorized);
        if (authorized) {
            final String verified = controller.getVerifiedNumber();
            Logger.logDebug("RegistrationControl", "Verified number: " + verified);
            if (verified != null) {

                controller.storeFacebookName();
                controller.storePhoneNumber(verified);
                controller.registerFacebook();
                controller.setState(CHECK_PHONEBOOK);
            } else {
                // user doesn't have linked numbers at all
                if (!controller.registrationData.hasName()) {
                    controller.storeFacebookName();
                    controller.registerFacebook();
                    controller.setState(FULL_NAME);
                } else {
                    controller.storeAuthDigest();
                    controller.registerFacebook();
                    controller.finishRegistration(false);
                }
            }

        } else {
            controller.storeFacebookCredentials();
            if (!controller.registrationData.hasName()) {
                // When the login fails, the name comes from the stored Facebook first and last
                // name instead of the session profile.
                controller.registrationData.setFullName(controller.registrationData.getFacebookFirstName(),
                        controller.registrationData.getFacebookLastName());
                controller.registerFacebook();
                controller.setState(FULL_NAME);
            } else {
                controller.storeAuthDigest();
                controller.registerFacebook();
                controller.finishRegistration(false);
            }
        }
    }
}
