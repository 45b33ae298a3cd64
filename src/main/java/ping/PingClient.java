/*
 * Extends the SDK client with phone-number verification, address-book upload, number validation
 * and pending-message counting, all over REST services that the static block builds once. It also
 * routes incoming message codes to handlers in configure. Session properties are the shared state.
 * The "hash" property gates polling and the pending count, the user-pin property is filled by a
 * background thread on connect and cleared around session resets, and the address-book digest
 * decides whether an upload happens at all. Connection changes switch between the live connection
 * and the poll checker: connecting cancels polling, and disconnecting schedules it when a hash
 * exists. Authentication follow-up and pin retrieval run on separate threads, so the event
 * callbacks return at once.
 */
package ping;

import app.account.ConnectionState;
import app.account.RequestBuilder;
import app.account.RestfulResult;
import app.account.RestfulService;
import app.account.RestfulServiceFactory;

import app.common.EpnsCommunicator;

import app.message.ChatMessageHandler;
import app.message.ContactEvent;
import app.message.ContactMessageHandler;
import app.message.ErrorMessageHandler;
import app.message.ServiceEvent;
import app.message.GroupChatMessageHandler;
import app.message.NearbyUserHandler;
import app.message.PushControlHandler;

import app.poll.ConnectedMessageChecker;

import app.util.Logger;
import app.util.EventLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import event.AuthenticationEvent;
import event.ConnectionStatusEvent;
import event.ContactAlias;

import ping.contact.PingAccountControl;
import ping.contact.PingChatControl;
import ping.contact.PingContactControl;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientErrorException;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.MessageDispatcher;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.TransportFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PingClient extends Client {

    /** RESTful service to request a verification code */
    private static final RestfulService REQUEST_CODE_REQUEST;

    /** RESTful service to request a client verification code */
    private static final RestfulService REQUEST_CLIENT_CODE_REQUEST;

    /** RESTful service to verify a client verification code */
    private static final RestfulService VERIFY_CODE_REQUEST;

    /** RESTful service to verify a telephone number directly */
    private static final RestfulService DIRECT_VERIFY_REQUEST;

    /** RESTful service to upload phone's address book */
    private static final RestfulService UPLOAD_ADDRESS_BOOK_REQUEST;

    /** RESTful service to get verified Numbers */
    private static final RestfulService VERIFIED_NUMBERS_REQUEST;

    /** RESTful service to validate phone number */
    private static final RestfulService VALIDATE_NUMBERS_REQUEST;

    /** RESTful service to get the waiting message count */
    private static final RestfulService WAITING_MESSAGE_COUNT_REQUEST;

    static {
        // Each builder takes an endpoint path, the configuration key that holds the base URL, and
        // the HTTP method. Version and compressed are set on the builder before build() runs, so
        // they are in place when the service is created.
        final RequestBuilder requestCodeBuilder = new RequestBuilder("telephoneNumber/requestVerificationCode.json", "ralnerex.restfulservices.url", "GET");
        requestCodeBuilder.version = "5";
        REQUEST_CODE_REQUEST = requestCodeBuilder.build();

        final RequestBuilder requestClientCodeBuilder = new RequestBuilder("telephoneNumber/requestClientVerificationCode.json", "ralnerex.restfulservices.url", "GET");
        requestClientCodeBuilder.version = "6";
        REQUEST_CLIENT_CODE_REQUEST = requestClientCodeBuilder.build();

        final RequestBuilder verifyCodeBuilder = new RequestBuilder("telephoneNumber/verify.json", "ralnerex.restfulservices.url", "GET");
        verifyCodeBuilder.version = "2";
        VERIFY_CODE_REQUEST = verifyCodeBuilder.build();

        final RequestBuilder directVerifyBuilder = new RequestBuilder("telephoneNumber/directVerification.json", "ralnerex.restfulservices.url", "GET");
        directVerifyBuilder.version = "10";
        DIRECT_VERIFY_REQUEST = directVerifyBuilder.build();

        final RequestBuilder uploadAddressBookBuilder = new RequestBuilder("addressBook/upload.json", "ralnerex.restfulservices.url", "POST");
        uploadAddressBookBuilder.compressed = true;
        UPLOAD_ADDRESS_BOOK_REQUEST = uploadAddressBookBuilder.build();

        VERIFIED_NUMBERS_REQUEST = new RequestBuilder("telephoneNumber/verifiedNumbers.json", "ralnerex.restfulservices.url", "GET").build();

        // This is the only service here that is configured through setRetryAndSocketOptions,
        // chained before build().
        VALIDATE_NUMBERS_REQUEST = new RequestBuilder("services/validatePhoneNumbers.json", "ralnerex.restfulservices.url", "POST").setRetryAndSocketOptions(true, false).build();

        final RequestBuilder waitingMessageCountBuilder = new RequestBuilder("waitingMessageCount.json", "ralnerex.restfulservices.url", "GET");
        waitingMessageCountBuilder.version = "4";
        waitingMessageCountBuilder.compressed = true;
        WAITING_MESSAGE_COUNT_REQUEST = waitingMessageCountBuilder.build();
    }

    /**
     * Never null after construction. The private constructor sets it and the setter rejects null,
     * and onEvent relies on this when it calls cancelPoll or schedulePoll.
     */
    private ConnectedMessageChecker pollMessageChecker;


    // -------------------------------------------------------------------------
    // Constructor logic

    public PingClient(final TransportFactory transportFactory, final Object persistenceClass) {
        // A delegating this(...) call must be the first statement, so this check runs only after
        // the private constructor and the base constructor have finished. A null persistenceClass
        // still ends in IllegalArgumentException instead of a usable client.
        this(transportFactory, new ClientSession(), persistenceClass);

        if (persistenceClass == null) {
            throw new IllegalArgumentException("PersistenceClass object must not be null");
        }
    }

    private PingClient(final TransportFactory transportFactory, final ClientSession session, final Object persistenceClass) {
        super(transportFactory, session, persistenceClass);

        // Registers the chat control to hear contact-control events. The cast requires the
        // chatControl set by the base constructor to be a PingChatControl; otherwise a
        // ClassCastException aborts construction.
        this.contactControl.addListener((PingChatControl) this.chatControl);

        // Binds a default checker to this client. setPollMessageChecker can replace it later.
        this.setPollMessageChecker(new ConnectedMessageChecker(this));
    }

    public final void setPollMessageChecker(final ConnectedMessageChecker pollMessageChecker) {
        // Rejecting null keeps the poll calls in onEvent from failing on a missing checker.
        if (pollMessageChecker == null) {
            throw new IllegalArgumentException("PollMessageChecker must not be null");
        }

        this.pollMessageChecker = pollMessageChecker;
    }

    @Override
    protected final void configure(final MessageDispatcher dispatcher) {
        // Contact Management
        final ContactMessageHandler contactMessageHandler = new ContactMessageHandler(this);
        // Each handler instance is shared by every code of its group. A new PingCode constant
        // reaches one of these specific handlers only once it is registered here.
        dispatcher.registerHandler(PingCode.CODE_100.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_101.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_102.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_103.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_104.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_105.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_106.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_107.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_108.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_300.getCode(), contactMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_301.getCode(), contactMessageHandler);

        // Chat messages
        final ChatMessageHandler chatMessageHandler = new ChatMessageHandler(this);
        dispatcher.registerHandler(PingCode.CODE_200.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_201.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_202.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_203.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_204.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_210.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_211.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_230.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_231.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_241.getCode(), chatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_240.getCode(), chatMessageHandler);

        // Group chat messages
        final GroupChatMessageHandler groupChatMessageHandler = new GroupChatMessageHandler(this);
        dispatcher.registerHandler(PingCode.CODE_600.getCode(), groupChatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_601.getCode(), groupChatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_602.getCode(), groupChatMessageHandler);
        // The x05 chat codes (205, 215, 225, 235, 245) go to the group handler together with the
        // 6xx codes, not to ChatMessageHandler.
        dispatcher.registerHandler(PingCode.CODE_205.getCode(), groupChatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_215.getCode(), groupChatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_235.getCode(), groupChatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_225.getCode(), groupChatMessageHandler);
        dispatcher.registerHandler(PingCode.CODE_245.getCode(), groupChatMessageHandler);

        // Push Notification Control Messages
        final PushControlHandler pushControlHandler = new PushControlHandler(this);
        dispatcher.registerHandler(PingCode.CODE_302.getCode(), pushControlHandler);
        dispatcher.registerHandler(PingCode.CODE_303.getCode(), pushControlHandler);
        dispatcher.registerHandler(PingCode.CODE_314.getCode(), pushControlHandler);

        // Nearby messages
        final NearbyUserHandler nearbyUserHandler = new NearbyUserHandler(this);
        dispatcher.registerHandler(PingCode.CODE_390.getCode(), nearbyUserHandler);

        // Error messages
        final ErrorMessageHandler errorHandler = new ErrorMessageHandler(this);
        dispatcher.registerHandler(PingCode.CODE_500.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_501.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_502.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_503.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_504.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_505.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_506.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_507.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_511.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_512.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_513.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_514.getCode(), errorHandler);
        dispatcher.registerHandler(PingCode.CODE_515.getCode(), errorHandler);

        dispatcher.fallbackHandler = errorHandler;
    }


    // -------------------------------------------------------------------------
    // ChatClient Overrides

    @Override
    public final void onAction(final AuthenticationEvent event) {
        // A new SyncAuthThread is started for every event, so this callback returns without
        // waiting on contact calls. The thread itself does nothing for events that did not
        // succeed.
        new SyncAuthThread(this, event).start();
    }

    @Override
    public final void onEvent(final ConnectionStatusEvent event) {
        // The base handling runs first, before the pin and polling decisions below.
        super.onEvent(event);

        if (event.newStatus == ConnectionState.CONNECTED) {
            // The pin is fetched only while the property is unset. resetSession clears it, so the
            // first connect after a successful reset starts a new PinRetrievalThread.
            if (session.getProperty("com.ralnerex.xms.USER_PIN") == null) {
                new PinRetrievalThread(this).start();
            }
            pollMessageChecker.cancelPoll();
        } else if (event.newStatus == ConnectionState.DISCONNECTED) {
            // A poll is scheduled after a disconnect only when the session holds a "hash". States
            // other than CONNECTED and DISCONNECTED change neither the pin nor polling.
            if (session.getProperty("hash") != null) {
                pollMessageChecker.schedulePoll();
            }
        }
    }

    @Override
    public final void resetSession() throws IOException {
        // The pin is kept locally and cleared before the base reset. If the reset throws anything,
        // the pin is put back and the same throwable is rethrown. A failed reset therefore leaves
        // the pin in place, while a successful one leaves it null.
        final String userPin = this.session.getProperty("com.ralnerex.xms.USER_PIN");
        try {
            this.session.setProperty("com.ralnerex.xms.USER_PIN", null);
            super.resetSession();
        } catch (Throwable t) {
            this.session.setProperty("com.ralnerex.xms.USER_PIN", userPin);
            throw t;
        }
    }

    @Override
    protected final void onDisconnected() {
        // Contacts are persisted on disconnect only when a contact control exists. The cast
        // expects a PingContactControl.
        if (this.contactControl != null) {
            final PingContactControl pingContactControl = (PingContactControl) this.contactControl;
            pingContactControl.persistContacts();
        }
    }


    // -------------------------------------------------------------------------
    // ChatClient Methods

    @Override
    public final void checkCredentials() throws ClientErrorException {
        // After the base checks pass, a display name (first and last name, or the "name" property)
        // and a stored "telephoneNumber" are also required. If either is null,
        // ClientErrorException is thrown with code 503.
        super.checkCredentials();

        final String username = this.getDisplayName();
        final String telephoneNumber = session.getProperty("telephoneNumber");
        if (username == null || telephoneNumber == null) {
            throw new ClientErrorException(503);
        }
    }

    public final String requestClientCode(final String telephoneNumber, final boolean ignoreTimeout) throws IOException {
        Logger.logDebug("PingClient", "Requesting client verification code from backend...");

        final String clientSessionHash = this.session.getProperty("hash");

        final Hashtable parameters = new Hashtable();
        parameters.put("telephoneNumber", telephoneNumber);
        // The flag is sent as the string "true" or "false".
        parameters.put("force", String.valueOf(ignoreTimeout));
        // Hashtable rejects null values. A session without "hash", or a null telephoneNumber,
        // makes put throw NullPointerException before any request is made.
        parameters.put("clientSessionHash", clientSessionHash);

        final RestfulResult r = RestfulServiceFactory.getInstance().callService(REQUEST_CLIENT_CODE_REQUEST, this.session, parameters);
        // Returns the "code" value only for a non-null OK result; any other result gives null.
        return (r != null && r.isOk()) ? r.getValue("code") : null;
    }

    public final boolean requestVerificationCode(final String telephoneNumber, final boolean ignoreTimeout) throws IOException {
        final String clientSessionHash = this.session.getProperty("hash");

        final Hashtable parameters = new Hashtable();
        parameters.put("telephoneNumber", telephoneNumber);
        parameters.put("force", String.valueOf(ignoreTimeout));
        // As in requestClientCode, a missing session "hash" makes this put throw
        // NullPointerException.
        parameters.put("clientSessionHash", clientSessionHash);

        final RestfulResult r = RestfulServiceFactory.getInstance().callService(REQUEST_CODE_REQUEST, this.session, parameters);
        // Uses the same parameters as requestClientCode but calls the verification-code service,
        // and reports only success: true for a non-null OK result.
        return (r != null && r.isOk());
    }

    public final boolean verifyCode(final String telephoneNumber, final String verificationCode) throws IOException {
        final Hashtable parameters = new Hashtable();
        parameters.put("telephoneNumber", telephoneNumber);
        parameters.put("verificationCode", verificationCode);

        // No session hash is sent here. Nothing is stored in the session; the method reports only
        // whether the result was non-null and OK.
        final RestfulResult r = RestfulServiceFactory.getInstance().callService(VERIFY_CODE_REQUEST, this.session, parameters);
        return (r != null && r.isOk());
    }

    public final boolean directVerification(final String telephoneNumber) throws IOException {
        final Hashtable parameters = new Hashtable();
        parameters.put("telephoneNumber", telephoneNumber);

        try {
            final RestfulResult r = RestfulServiceFactory.getInstance().callService(DIRECT_VERIFY_REQUEST, this.session, parameters);
            final boolean success = (r != null && r.isOk());
            if (success) {
                // Only a successful verification stores the number as "telephoneNumber" and saves
                // the session. checkCredentials later requires that property.
                this.session.setProperty("telephoneNumber", telephoneNumber).save();
            }
            return success;
        } catch (ProtocolException pe) {
            // A ProtocolException with error id 342 becomes a false return. Any other error id is
            // rethrown to the caller.
            if (pe.getErrorId() != 342) {
                throw pe;
            }
            return false;
        }
    }

    public final String uploadAddressBook(final String username, final String telephoneNumber, final VCardDigest vcardDigest) throws IOException {
        return doUploadAddressBook(username, telephoneNumber, vcardDigest);
    }

    /**
     * Uploads the vCards in chunks unless their digest matches the one saved in the session.
     * Returns the "message" from the first OK response, or null when nothing was uploaded or no
     * response was OK.
     */
    private String doUploadAddressBook(final String username, final String telephoneNumber, final VCardDigest vcardDigest) throws IOException {
        if (username == null || telephoneNumber == null || vcardDigest == null) {
            throw new IllegalArgumentException("Upload addressbook requires username, phone number and contacts");
        }

        VCardEnumeration chunkEnum = null;
        String message = null;
        String cid = null;

        final Vector vCards = vcardDigest.getVCards();
        // The digest must be computed from this same vector before getDigest() is read below. The
        // enumeration then splits the vector into the upload chunks.
        vcardDigest.computeDigest(vCards);
        chunkEnum = new VCardEnumeration(vcardDigest, vCards);

        String addressBookDigest = this.session.getProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST");
        final String newDigest = vcardDigest.getDigest();
        Logger.logDebug("PingClient", "Checking for address book upload...");

        // An unchanged digest skips the upload and only publishes an empty ContactEvent. A null
        // new digest never matches, so the upload goes ahead.
        if (newDigest != null && newDigest.equals(addressBookDigest)) {
            Logger.logDebug("PingClient", "Contact list has not changed, no need to upload address book");
            publishEvent(new ContactEvent());
        } else {
            // Name, number and the new digest are all saved before uploading. Each failure path
            // below clears the digest again, so the next call's comparison fails and the upload is
            // retried.
            this.session.setProperty("name", username);
            this.session.setProperty("telephoneNumber", telephoneNumber);

            Logger.logDebug("PingClient", "Changing the Address Book digest...");
            addressBookDigest = newDigest;
            this.session.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", addressBookDigest);
            this.session.save();

            // With no chunks at all, the loop runs once and sends the empty document. With N
            // chunks it runs N times and the empty document is never sent. Example with two
            // chunks: the first pass sends chunk one and publishes nothing. The second pass sends
            // chunk two and, since none remain, publishes the last-chunk event with that
            // response's cid.
            do {
                // An empty vcards document is sent when there are no chunks left
                final String vCardsStr = chunkEnum.hasMoreElements() ? (String) chunkEnum.nextElement() : "<?xml version='1.0' encoding='UTF-8' standalone='yes'?><vcards xmlns=\"urn:ietf:params:xml:ns:vcard-4.0\"/>";
                Logger.logDebug("PingClient", "uploading addressbook...");
                final Hashtable parameters = new Hashtable();
                parameters.put("name", username);
                parameters.put("telephoneNumber", telephoneNumber);
                parameters.put("xmlAddressBook", vCardsStr);
                // Each request gets a fresh callback id, which is handed to the contact control's
                // ignoreRequest before the call is made.
                cid = Action.newCallbackId();
                parameters.put("cid", cid);
                ((PingContactControl) contactControl).ignoreRequest(cid);

                final RestfulResult r;
                try {
                    r = RestfulServiceFactory.getInstance().callService(UPLOAD_ADDRESS_BOOK_REQUEST, this.session, parameters);
                } catch(Throwable t) {
                    // A throwing call clears and saves the digest, then rethrows, so the remaining
                    // chunks are not sent.
                    this.session.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", null);
                    this.session.save();
                    throw t;
                }
                if (r != null && r.isOk()) {
                    // Only the first OK response's message is kept; later messages are ignored.
                    if (message == null) {
                        message = r.getValue("message");
                    }

                    // Checked after the call, so only the response to the final chunk triggers the
                    // event.
                    if (!chunkEnum.hasMoreElements()) {
                        publishEvent(new ContactAlias(ServiceEvent.LAST_CHUNK_UPLOAD, r.cid));
                    }
                } else {
                    // A null or non-OK result clears the digest but does not stop the loop, so
                    // later chunks are still sent.
                    this.session.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", null);
                    this.session.save();
                }
            } while (chunkEnum.hasMoreElements());

            Logger.logDebug("PingClient", "uploading addressbook.done; message: " + message);
        }

        return message;
    }

    public final Vector getVerifiedNumbers() throws IOException {
        // Connects synchronously before the request. The response is expected to be a JSON object
        // whose "tel" array lists the numbers. Each element goes through toString(), so numbers
        // sent as JSON numbers come back as strings.
        this.connectSynchronously();

        final Vector toReturn = new Vector();

        final RestfulResult r = RestfulServiceFactory.getInstance().callService(VERIFIED_NUMBERS_REQUEST, this.session);
        final JSONTokener tokener = new JSONTokener(r.response);
        try {
            final JSONObject jsonResponse = (JSONObject) tokener.nextValue();
            final JSONArray arrayNode = jsonResponse.getJSONArray("tel");

            for (int i = 0; i < arrayNode.length(); i++) {
                toReturn.addElement(arrayNode.get(i).toString());
            }
        } catch (JSONException e) {
            // A malformed response, or one without a "tel" array, is reported as IOException
            // instead of JSONException.
            throw new IOException("Error parsing JSON on getVerifiedNumbers() call.");
        }

        return toReturn;
    }

    public final Vector validatePhoneNumbers(final String[] phoneNumbers, final String defaultRegion) throws IOException {
        // Null or empty input is rejected before any request is made.
        if (phoneNumbers == null || phoneNumbers.length == 0) {
            throw new IllegalArgumentException("Can't validate without phone numbers");
        }

        // All numbers are sent as one comma-joined string. The lookup below uses each original
        // string as a key in "validatedNumbers".
        final String phoneNumbersArg = EpnsCommunicator.joinWithComma(phoneNumbers);
        final String clientSessionHash = session.getProperty("hash");

        Logger.logDebug("PingClient", "Validating phone numbers: " + phoneNumbersArg);
        Logger.logDebug("PingClient", "Phone number region: " + defaultRegion);

        final Hashtable parameters = new Hashtable();
        parameters.put("telephoneNumbers", phoneNumbersArg);
        // Hashtable rejects null values, so a null defaultRegion or a missing session "hash" makes
        // put throw NullPointerException.
        parameters.put("defaultRegion", defaultRegion);
        parameters.put("clientSessionHash", clientSessionHash);

        final RestfulResult r = RestfulServiceFactory.getInstance().callService(VALIDATE_NUMBERS_REQUEST, this.session, parameters);

        JSONObject j = null;
        try {
            // Invalid JSON is logged and leads to an empty result instead of an exception.
            j = new JSONObject(r.response);
        } catch (JSONException ex) {
            Logger.logException("PingClient", "Invalid JSON Response: " + r.response, ex);
        }

        final Vector toReturn = new Vector();
        if (j != null) {
            JSONObject vn = null;
            try {
                // A missing "validatedNumbers" object is ignored and also gives an empty result.
                vn = j.getJSONObject("validatedNumbers");
            } catch (JSONException e) {}

            if (vn != null) {
                // Results keep the input order but skip numbers with no entry, so positions need
                // not match the input. For inputs a and b with validatedNumbers {"b":"B"}, the
                // result is just ["B"].
                for (int i = 0; i < phoneNumbers.length; ++i) {
                    try {
                        final String jsonPhoneNumber = vn.getString(phoneNumbers[i]);
                        toReturn.addElement(jsonPhoneNumber);
                    } catch (JSONException e) {
                        Logger.logInfo("PingClient", "Invalid number: " + phoneNumbers[i]);
                    }
                }
            }
        }

        return toReturn;
    }

    @Override
    public final void registerFacebook(final String accessToken, final String shopId) throws IOException {
        try {
            super.registerFacebook(accessToken, shopId);
        } catch (ProtocolException pe) {
            // Only error id 112 starts the account merge below; any other error id is rethrown.
            if (pe.getErrorId() == 112) {
                EventLogger.logEvent("Merge with old account");

                // The current credential type, key, secret, access token and expiry are saved so
                // the temporary login below can be undone.
                final String credentialType = session.getProperty("Client.credential_type");
                final String key = session.getProperty("key");
                final String secret = session.getProperty("secret");
                final String oldAccessToken = session.getProperty("access_token");
                final String oldExpiresIn = session.getProperty("expires_in");

                // Temporarily log in with the Facebook credentials to obtain its access token,
                // then restore the previous credentials
                String facebookAccessToken;
                try {
                    session.setCredentials("facebook", accessToken, shopId);
                    // This is the overriding resetSession, so the user pin is also cleared around
                    // this reset.
                    resetSession();
                    facebookAccessToken = session.getProperty("access_token");
                } finally {
                    // Runs even if the temporary reset fails. It puts back every saved value and
                    // saves the session.
                    session.setCredentials(credentialType, key, secret).setProperty("access_token", oldAccessToken).setProperty("expires_in", oldExpiresIn).save();
                }
                // A second reset and a synchronous connect come before the merge call, so the
                // merge is sent on a session built from the restored credentials.
                resetSession();
                connectSynchronously();
                // The merge is skipped when the temporary login produced no access token.
                if (facebookAccessToken != null) {
                    ((PingAccountControl) getAccountControl()).mergeAccount("facebook", facebookAccessToken);
                }
            } else {
                throw pe;
            }
        }
    }

    public final int getPendingMessageCount() throws IOException {
        int count = 0;

        final String clientSessionHash = session.getProperty("hash");
        // Without a session "hash", the method returns 0 without a request. This also keeps a null
        // value out of the Hashtable below.
        if (clientSessionHash == null) {
            return count;
        }

        final Hashtable parameters = new Hashtable();
        parameters.put("clientSessionHash", clientSessionHash);

        final RestfulResult r = RestfulServiceFactory.getInstance().callService(WAITING_MESSAGE_COUNT_REQUEST, this.session, parameters);

        String restResult = null;

        // A null or failed result leaves restResult null and the count at 0.
        if (r != null && r.isOk()) {
            restResult = r.response;
        }

        if (restResult != null) {
            try {
                final JSONObject jsonResults = new JSONObject(restResult);
                final JSONObject messageCountResult = jsonResults.getJSONObject("messageCount");

                // Example: messageCount {"unsent":{"200":"2","201":"5"},"unacked":{"100":"1"}}
                // gives 2 from 200 (201 is not persistent) plus 1 from 100, for a total of 3.
                count += sumCounts(messageCountResult, "unsent");
                // If "unacked" is missing, getJSONObject throws after the unsent sum has already
                // been added. The swallowed exception leaves that partial count as the result.
                count += sumCounts(messageCountResult, "unacked");
            } catch (JSONException e) {}
        }

        return count;
    }

    /**
     * Adds the counts under subNode for every persistent code in PingCode.values(). Keys are the
     * codes as decimal strings, and absent keys add nothing.
     */
    private static int sumCounts(final JSONObject jsonResult, final String subNode) throws JSONException {
        int count = 0;
        final JSONObject subResult = jsonResult.getJSONObject(subNode);

        for (final Enumeration values = PingCode.values(); values.hasMoreElements();) {
            final PingCode pingMessageCode = (PingCode) values.nextElement();

            if (pingMessageCode.isPersistent()){
                final String key = String.valueOf(pingMessageCode.getCode());
                if (subResult.has(key)) {
                    final String countString = subResult.optString(key);
                    // A present value that is not a decimal integer makes parseInt throw
                    // NumberFormatException. That exception is unchecked and is not caught by
                    // getPendingMessageCount.
                    count += Integer.parseInt(countString);
                }
            }
        }

        return count;
    }

    public final String getDisplayName() {
        final String firstName = session.getProperty("firstName");
        final String lastName = session.getProperty("lastName");

        // Example: firstName "Ann" and lastName null give "Ann ", trimmed to "Ann". When both are
        // blank, the "name" property is returned, which may be null.
        return (!EpnsCommunicator.isBlank(firstName) || !EpnsCommunicator.isBlank(lastName)) ? new StringBuffer().append(EpnsCommunicator.nullToEmpty(firstName)).append(" ").append(EpnsCommunicator.nullToEmpty(lastName)).toString().trim() : session.getProperty("name");
    }

    public final void enqueueUpdate(final boolean fullSync, final Hashtable restParams) {
        // Only publishes an event; no request is made here.
        publishEvent(new ContactEvent(fullSync, restParams));
    }
}
