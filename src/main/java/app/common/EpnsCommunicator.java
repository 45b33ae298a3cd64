/*
 * Keeps a push-notification client connected over a socket, and also holds many static helpers for
 * text, files, contacts and error objects. connect stores the credentials and calls
 * openConnection, which opens the socket, starts a receiver thread and sends a Ping. onMessage
 * then drives a CONNECTING-to-CONNECTED handshake (challenge, signed response, connect response).
 * Once connected, it delivers and acknowledges published messages. Failures go through stop,
 * onConnectionLost, scheduleRetry and scheduleReconnect, which share one Timer, the retry counters
 * and serverRetrySeconds to decide when openConnection runs again. The static helpers use no
 * instance fields.
 */
package app.common;

import app.account.RestfulResult;
import app.chatui.LineBorder;
import app.chatui.ThickLineBorder;
import app.chatui.DoubleLineBorder;
import ui.theme.BackgroundPainter;
import app.buffer.BufferedOutput;
import app.messaging.MessageQueue;
import protocol.message.AckMessage;
import protocol.message.Challenge;
import protocol.message.ChallengeResponse;
import protocol.message.ClientIdMessage;
import protocol.message.ConnectResponse;
import protocol.message.Ping;
import protocol.message.PublishMessage;
import protocol.message.ApplicationRegistration;
import protocol.message.CompactIntMessage;
import protocol.Packet;
import resources.Strings;
import app.util.ArrayEnumeration;
import app.util.Border;
import app.util.EncodingUtil;
import app.util.Logger;
import app.util.SecurityUtils;

import chat.ChatMessage;
import chat.Contact;
import chat.ContactProperty;
import chat.PropertyHolder;

import chat2.Buddy;
import chat2.ClientProperty;
import chat2.GroupChat;

import event.ContactEvent;

import ping.PingClient;
import ping.contact.PingChatControl;
import ping.contact.PingContactControl;

import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ConfigInfo;
import com.ralnerex.sdk.DefaultProtocolException;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.RegistrationState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * EPNS client.
 */
public final class EpnsCommunicator implements EpnsListener {

    /**
     * Sent in a ClientIdMessage after a successful connect, but only when limitRetries is set.
     */
    private String xmsClientId;
    /**
     * Client id used both to sign the server's challenge and inside the ChallengeResponse.
     */
    private String epnsClientId;
    /**
     * Expected to hold three '|'-separated parts; its middle part goes into the ChallengeResponse,
     * and the whole token is replaced after re-authorization on connect return codes 1 and 4.
     */
    private String accessToken;

    /**
     * Starts as the configured server; connect may override it, and a connect response naming a
     * host other than "unknown" redirects every later connection there.
     */
    String serverHost;
    private int serverPort;

    /**
     * Null when built through the byte-variant constructor; receives onWarning for type 7 packets,
     * and onStart on connection errors when limitRetries is set.
     */
    private final EpnsListener pushListener;
    /**
     * Receives decoded published messages; it is null from the two-listener constructor, in which
     * case messages are still acknowledged but not handed on.
     */
    private final EpnsListener messageSink;
    /**
     * Told the server host on a successful connect, and the error code plus host on each
     * connection error; may be null.
     */
    private final EpnsListener connectionListener;

    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Replaced on every openConnection; stop only stops its receiver and leaves the field set.
     */
    EpnsConnection connection;

    /**
     * One Timer runs the keep-alive, retry and reconnect tasks; each scheduler cancels the pending
     * task of its own kind and creates a fresh one, because a java.util.TimerTask cannot be
     * scheduled twice.
     */
    private final Timer timer;
    private PingTask keepAliveTask;
    private ConnectionRetryTask retryTask;
    private ServerFallbackTask reconnectTask;
    /**
     * When true, scheduleRetry gives up after five retries, and a successful connect also sends
     * the xmsClientId.
     */
    private boolean limitRetries = false;
    /**
     * Counts retries since the last connect response, which resets it to zero.
     */
    private int retryCount = 0;
    /**
     * Only checked for null; the private constructor rejects a null value.
     */
    private final EpnsConstants connectionCreator;

    // in milliseconds
    int retryDelayMs = 5 * 1000;
    /**
     * Ceiling for the doubling retry delay: 600000 ms by default, replaced by any non-zero
     * keep-alive interval from a type 11 packet.
     */
    private int maxRetryDelayMs = 10 * 60 * 1000;

    /**
     * Server-imposed retry delay in seconds; when non-zero, scheduleRetry uses it as a fixed delay
     * instead of the doubling one. It is set from the connect response or by scheduleReconnect.
     */
    short serverRetrySeconds = 0;

    /**
     * Ids of recently shown published messages, oldest first, kept to at most 19 entries so that a
     * packet flagged duplicate is shown only once.
     */
    private final Vector recentMessageIds;

    /**
     * epnsListener becomes the pushListener and there is no messageSink, so published messages are
     * acknowledged but not delivered anywhere.
     */
    public EpnsCommunicator(EpnsListener epnsListener, EpnsListener connectionListener) {
        this(epnsListener, null, connectionListener, new EpnsConstants());
    }

    // the byte parameter only distinguishes this constructor from the two-listener one
    public EpnsCommunicator(EpnsListener messageSink, EpnsListener connectionListener, byte variant) {
        // Swaps the roles: messageSink receives published messages and no pushListener is notified
        // of errors or type 7 packets.
        this(null, messageSink, connectionListener, new EpnsConstants());
    }

    /**
     * Reads the server host and port from ConfigInfo and fails fast with IllegalStateException if
     * either is missing. An absent port reaches the catch because Integer.parseInt(null) throws
     * NumberFormatException. Nothing connects until connect is called.
     */
    private EpnsCommunicator(EpnsListener pushListener, EpnsListener messageSink, EpnsListener connectionListener, EpnsConstants connectionCreator) {
        Logger.logDebug("EPNSCommunicator", "EPNSCommunicator created");

        // server address and port
        this.serverHost = ConfigInfo.getValue("ralnerex.epns.server");
        if (serverHost == null) {
            throw new IllegalStateException("Default EPNS server address is not configured!");
        }
        if (connectionCreator == null) {
            throw new IllegalArgumentException("EPNSConnectionCreator can not be null");
        }
        try {
            this.serverPort = Integer.parseInt(ConfigInfo.getValue("ralnerex.epns.port"));
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Default EPNS port is not configured!");
        }

        this.connectionCreator = connectionCreator;
        this.pushListener = pushListener;
        this.messageSink = messageSink;
        this.connectionListener = connectionListener;
        this.timer = new Timer();
        this.recentMessageIds = new Vector();

        // reset state
        setState(ConnectionState.DISCONNECTED);
    }

    /**
     * Stores the credentials, replaces the server host only when a non-null one is given, and
     * opens the connection. ConnectionNotFoundException is caught before IOException because it is
     * a subclass; it leads to a randomized 60 to 119 s reconnect, while any other IOException goes
     * through onConnectionLost and the normal retry delay.
     */
    public final void connect(String serverHost, String epnsClientId, String accessToken, String xmsClientId, boolean limitRetries) {
        this.xmsClientId = xmsClientId;
        this.epnsClientId = epnsClientId;
        this.accessToken = accessToken;

        if (serverHost != null)
        	this.serverHost = serverHost;
        System.out.println("EPNS server " + this.serverHost);
        System.out.println("xmsClientId " + xmsClientId);
        System.out.println("epnsClientId " + epnsClientId);
        System.out.println("EPNS Access token " + (accessToken == null ? "null" : "***"));
        Logger.logDebug("EPNSCommunicator", "EPNS server "+this.serverHost);
        Logger.logDebug("EPNSCommunicator", "xmsClientId "+xmsClientId);
        Logger.logDebug("EPNSCommunicator", "epnsClientId "+epnsClientId);
        Logger.logDebug("EPNSCommunicator", "EPSN Access token "+(this.accessToken == null ? "null" : "***"));

        this.limitRetries = limitRetries;

        try {
            openConnection();
        } catch (ConnectionNotFoundException e) {
            scheduleReconnect();
        } catch (IOException e) {
            Logger.logDebug("EPNSCommunicator", "Opening connection failed: " + e);
            onConnectionLost();
        }
    }

    /**
     * State is guarded by this object's lock because openConnection starts a separate receiver
     * thread and the Timer runs its tasks on its own thread.
     */
    private synchronized ConnectionState getState() {
        return state;
    }

    private synchronized void setState(ConnectionState state) {
        this.state = state;
    }

    /**
     * Example: "a|b|c" yields "b". Input such as "a|b" or "a|b|" (a trailing empty part is dropped
     * by splitString) gives fewer than three parts and throws IllegalArgumentException.
     */
    private static String extractAccessTokenId(String accessToken) {
        String[] parts = splitString(accessToken, "|");
        if (parts.length != 3) {
            throw new IllegalArgumentException("accessToken should contain 3 parts");
        }
        return parts[1];
    }

    /**
     * Cancels any pending keep-alive, retry and reconnect tasks and stops the current connection's
     * receiver. Each step is null-checked, so it can run when nothing is pending. It never changes
     * state; callers set DISCONNECTED or CONNECTING themselves.
     */
    public final void stop() {
        Logger.logDebug("EPNSCommunicator", "Closing... " + this);

        if (keepAliveTask != null) {
            keepAliveTask.cancel();
        }

        if (retryTask != null) {
            retryTask.cancel();
        }

        if (reconnectTask != null) {
            reconnectTask.cancel();
        }

        if (connection != null) {
            connection.stopReceiver();
        }

        Logger.logDebug("EPNSCommunicator", "Closed " + this);
    }

    /**
     * Tears down the previous session first, then marks the state CONNECTING so that the Challenge
     * and ConnectResponse handled in onMessage are accepted. An IOException from Connector.open or
     * the socket setup propagates and leaves the state CONNECTING; callers turn it into a retry.
     */
    final void openConnection() throws IOException {
        // close current connection
        stop();

        setState(ConnectionState.CONNECTING);
        this.connection = new EpnsConnection(this.serverHost, this.serverPort, this);

        final EpnsConnection clientConnection = this.connection;
        String url = "socket://" + clientConnection.host + ":" + String.valueOf(clientConnection.port);
        System.out.println("Opening connection to: " + url);
        Logger.logDebug("EPNSConnection", "Opening connection to: " + url);
        clientConnection.socket = (SocketConnection) Connector.open(url, Connector.READ_WRITE, true);
        // DELAY 0 disables Nagle batching so small protocol packets go out at once, KEEPALIVE
        // enables TCP keep-alive probes, and LINGER 0 makes close return without waiting.
        clientConnection.socket.setSocketOption(SocketConnection.DELAY, 0);
        clientConnection.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
        clientConnection.socket.setSocketOption(SocketConnection.LINGER, 0);
        clientConnection.input = clientConnection.socket.openDataInputStream();
        clientConnection.output = new DataOutputStream(new BufferedOutput(clientConnection.socket.openOutputStream()));
        System.out.println("connection opened");
        Logger.logDebug("EPNSConnection", "connection opened "+clientConnection.socket);

        // start connection listener
        (new Thread(new MessageReceiver(clientConnection))).start();

        // send CONNECTREQUEST
        this.connection.sendMessageTimed(new Ping(), 2);
    }

    /**
     * Dispatches on state first, then on packet type. In CONNECTING only types 2 and 4 are
     * handled; in CONNECTED only types 8, 11 and 7. Anything else, and every packet while
     * DISCONNECTED, is logged and dropped.
     */
    public final void onMessage(Packet message) {
        if (getState() == ConnectionState.CONNECTING) {
            switch (message.getType()) {
                case 2:
                    // send CHALLENGERESPONSE
                    final Challenge challenge = (Challenge) message;
                    // Signs the server's challenge string with the access token and client id. The
                    // response also carries the token's middle part, so a malformed token throws
                    // IllegalArgumentException here.
                    final String token = SecurityUtils.signRequest(challenge.getChallengeString(), accessToken, epnsClientId);
                    sendMessage(new ChallengeResponse(token, epnsClientId, extractAccessTokenId(accessToken)), 4);
                    break;
                case 4:
                    final ConnectResponse connectionAck = (ConnectResponse) message;
                    System.out.println("onConnectionAck " + connectionAck.getReturnCode());

                    // choose between configured and name provided by server
                    final String serverRedirectHost = connectionAck.getHost();
                    // A host of "unknown", in any letter case, keeps the current host; any other
                    // value becomes the host for all later connections.
                    if (!
                            (serverRedirectHost.equalsIgnoreCase("unknown"))) {
                        serverHost = serverRedirectHost;
                    } else {
                        Logger.logError("EPNSCommunicator", "Received unknown host address for next host");
                    }

                    // Every connect response, success or failure, adopts the server's reconnect
                    // delay and resets the retry counter and the backoff to 5 s; a non-zero delay
                    // then overrides the backoff in scheduleRetry.
                    this.serverRetrySeconds = connectionAck.getReconnectDelay();
                    retryCount = 0;
                    this.retryDelayMs = 5 * 1000;

                    // Return code 0 means connected. The first keep-alive gets the 2-minute
                    // default, the client id is sent only with limitRetries, and the listener
                    // learns the host actually in use.
                    if (connectionAck.getReturnCode() == 0) {
                        setState(ConnectionState.CONNECTED);
                        scheduleKeepAlive(0);
                        if (this.limitRetries) {
                            sendMessage(new ClientIdMessage(this.xmsClientId), 7);
                        }
                        if (connectionListener != null) {
                            connectionListener.onStatus(serverHost);
                        }
                        break;
                    }

                    // Every non-zero code ends this session before the code chooses what happens
                    // next.
                    setState(ConnectionState.DISCONNECTED);
                    stop();
                    switch (connectionAck.getReturnCode()) {
                        // Codes 1 and 4 report error 3, then fetch a fresh access token through
                        // RegistrationState and retry with it. A ProtocolException from
                        // authorization reports error 3 again, while an IOException retries with
                        // the old token.
                        case 1:
                        case 4:
                            handleConnectionError(3);
                            try {
                                ClientSession stateSession = new ClientSession("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
                                stateSession.load("ralnerex.epns.client.id", "ralnerex.epns.client.secret");
                                RegistrationState registration = new RegistrationState(stateSession);
                                registration.authorize();
                                // The retry's ChallengeResponse will sign with this new token and
                                // send its middle part.
                                this.accessToken = registration.getAccessToken();
                                scheduleRetry();
                            } catch (ProtocolException e) {
                                handleConnectionError(3);
                            } catch (IOException e) {
                                scheduleRetry();
                            }
                            break;
                        // Code 2 reports error 2 without a retry, code 3 retries, code 5 reports
                        // error 4, and any other code leaves the client stopped with nothing
                        // scheduled.
                        case 2:
                            handleConnectionError(2);
                            break;
                        case 3:
                            scheduleRetry();
                            break;
                        case 5:
                            handleConnectionError(4);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    Logger.logError("EPNSCommunicator", "Unexpected message " + message.toString() + " in state " + getState().getName());
                    break;
            }
        } else if (getState() == ConnectionState.CONNECTED) {
            switch (message.getType()) {
                // A published message is decoded and passed to messageSink unless it is flagged
                // duplicate and its id was already seen. The ack below is sent in every case,
                // including when there is no messageSink.
                case 8:
                    final PublishMessage messagePacket = (PublishMessage) message;
                    if (messageSink != null) {
                        final PushMessage pushMessage;

                        // The duplicate flag alone does not suppress the message; only an id
                        // already in recentMessageIds does, so a duplicate-flagged message whose
                        // id was not seen is still shown.
                        if (messagePacket.isDuplicate()) {
                            Integer messageId = new Integer(messagePacket.getMessageId());
                            if (!recentMessageIds.contains(messageId)) {
                                rememberMessageId(messageId);

                                Logger.logDebug("EPNSCommunicator", "Showing duplicate message " + message);
                                pushMessage = decodeMessage(messagePacket, System.currentTimeMillis());
                                messageSink.onUserInfo(pushMessage);
                            } else {
                                Logger.logDebug("EPNSCommunicator", "Ignoring duplicate message " + message);
                            }
                        } else {
                            // Non-duplicates are remembered too, so a later duplicate with the
                            // same id is dropped.
                            rememberMessageId(new Integer(messagePacket.getMessageId()));
                            pushMessage = decodeMessage(messagePacket, System.currentTimeMillis());
                            messageSink.onUserInfo(pushMessage);
                        }
                    }
                    // acknowledge the message
                    AckMessage ackPacket = new AckMessage(messagePacket.getMessageId());
                    // A failed ack is treated like a lost connection: everything stops and a retry
                    // is scheduled.
                    try {
                        connection.sendMessage(ackPacket);
                    } catch (IOException e) {
                        Logger.logError("EPNSCommunicator", "sendMessage failed " + e);
                        stop();
                        onConnectionLost();
                    }
                    break;
                // Type 11 carries a keep-alive interval in seconds. Example: 300 schedules the
                // next ping in 300 s and lowers the backoff ceiling to 300000 ms; 0 keeps the
                // ceiling and falls back to the 2-minute ping. Values above 2147483 overflow the
                // int product.
                case 11:
                    final CompactIntMessage timeoutPacket = (CompactIntMessage) message;
                    final int seconds = timeoutPacket.getValue();
                    if (seconds != 0) {
                        this.maxRetryDelayMs = seconds * 1000;
                    }
                    scheduleKeepAlive(seconds);
                    break;
                // Type 7 passes the application id string to pushListener's onWarning when a
                // pushListener exists, then stops all timers and the receiver without scheduling a
                // retry.
                case 7:
                    final ApplicationRegistration rawData = (ApplicationRegistration) message;
                    if (pushListener != null) {
                        pushListener.onWarning(rawData.getApplicationIdString());
                    }
                    stop();
                    break;
                default:
                    Logger.logError("EPNSCommunicator", "Unexpected message " + message.toString() + " in state " + getState().getName());
                    break;
            }
        } else {
            Logger.logError("EPNSCommunicator", "Unexpected message " + message.toString() + " in state " + getState().getName());
        }
    }

    /**
     * Decode message data from {@link MessagePacket}.
     *
     * @param messagePacket data.
     * @param timestamp     timestamp for the message.
     * @return decoded message.
     */
    private static PushMessage decodeMessage(PublishMessage messagePacket, long timestamp) {
        // The whole body is URL-decoded once, split into key=value pairs on ';', and each value is
        // URL-decoded again. Example: "e_type=3;e_user=u1;x=y" gives type=3, from=u1 and x=y; the
        // e_ keys listed below are renamed and unknown keys pass through unchanged.
        String msgString = EncodingUtil.urlDecode(new String(messagePacket.getMessageBody()));
        String key;
        int curPos = 0;
        int endPos;
        Hashtable messageParams = new Hashtable();
        // The loop stops once fewer than three characters remain, so a trailing fragment of up to
        // two characters is ignored. A pair with no '=' anywhere after curPos throws
        // StringIndexOutOfBoundsException. If the next '=' lies beyond the ';', the key runs past
        // it and the value is empty.
        while (curPos < msgString.length() - 2) {
            endPos = msgString.indexOf(';', curPos);
            endPos = (endPos >= 0) ? endPos : (msgString.length());
            int eqPos = msgString.indexOf('=', curPos);
            key = msgString.substring(curPos, eqPos);
            String value = EncodingUtil.urlDecode((eqPos < endPos) ? msgString.substring(eqPos + 1, endPos) : "");
            if (key.equals("e_type")) {
                key = "type";
            } else if (key.equals("e_user")) {
                key = "from";
            } else if (key.equals("e_name")) {
                key = "name";
            } else if (key.equals("e_contactreq")) {
                key = "contact_request";
            } else if (key.equals("e_msgid")) {
                key = "msgid";
            } else if (key.equals("e_message")) {
                key = "message";
            } else if (key.equals("e_short")) {
                key = "short";
            }
            messageParams.put(key, value);
            curPos = endPos + 1;
        }
        // The "type" parameter must exist and be numeric, or parseInt throws. Every parsed pair,
        // type included, is also copied into the message parameters.
        PushMessage userInfoData = createMessage(Integer.parseInt((String) messageParams.get("type")), timestamp, true);
        Enumeration params = messageParams.keys();
        String param;
        while (params.hasMoreElements()) {
            param = (String) params.nextElement();
            userInfoData.putParameter(param, (String) messageParams.get(param));
        }
        return userInfoData;
    }

    /**
     * Timed send used during the handshake; any IOException stops the client and hands off to
     * onConnectionLost for a retry.
     */
    private void sendMessage(Packet message, int retryBehavior) {
        try {
            connection.sendMessageTimed(message, retryBehavior);
        } catch (IOException e) {
            Logger.logError("EPNSCommunicator", "sendMessage failed " + e);
            stop();
            onConnectionLost();
        }
    }

    /**
     * Only a report arriving while not DISCONNECTED schedules a retry. Further reports after the
     * state is DISCONNECTED do nothing, so they don't add to retryCount.
     */
    public final void onConnectionLost() {
        System.out.println("onConnectionClosed");
        Logger.logDebug("EPNSCommunicator", "onConnectionClosed");
        if (getState() != ConnectionState.DISCONNECTED) {
            setState(ConnectionState.DISCONNECTED);
            scheduleRetry();
        }
    }

    /**
     * Logs the packet as timed out, stops everything and schedules a retry. Unlike
     * onConnectionLost, it neither checks nor changes the state.
     */
    public final void onMessageSent(Packet message) {
        System.out.println("onMessageTimeout " + message);
        Logger.logDebug("EPNSCommunicator", "onMessageTimeout " + message);
        stop();
        scheduleRetry();
    }

    /**
     * Stops the client without scheduling any retry, then reports the code. The codes used are 1
     * when limited retries run out, and 2, 3 and 4 mapped from connect return codes.
     */
    private void handleConnectionError(int error) {
        Logger.logDebug("EPNSCommunicator", "handleConnectionError " + error);

        stop();
        if (limitRetries && pushListener != null) {
            pushListener.onStart();
        }
        if (connectionListener != null) {
            connectionListener.onStatusCode(error, this.serverHost);
        }
    }

    /**
     * The delay is 60 + 60·r seconds with r in [0,1), so 60 to 119 s; for example r = 0.5 gives 90
     * s. Storing it in serverRetrySeconds also makes each later scheduleRetry use that fixed delay
     * until a connect response replaces it.
     */
    final void scheduleReconnect() {
        if (reconnectTask != null) {
            reconnectTask.cancel();
        }
        reconnectTask = new ServerFallbackTask(this);
        double min = 60;
        final Random random = new Random();
        double r = random.nextDouble();
        int seconds = (int) (min + min * r);

        this.serverRetrySeconds = (short) seconds;
        Logger.logDebug("EPNSCommunicator", "Scheduling connection retry in " + seconds + "sec.");
        timer.schedule(reconnectTask, seconds * 1000);
    }

    /**
     * With limitRetries, the sixth call since the last connect response reports error 1 instead of
     * scheduling. Otherwise a server-given delay wins; without one, the backoff runs 5, 10, 20,
     * 40, 80, 160 and 320 s, then 600 s from then on, because min caps the doubled 640000.
     */
    final void scheduleRetry() {
        if (limitRetries) {
            retryCount++;
            if (retryCount > 5) {
                handleConnectionError(1);
                return;
            }
        }

        if (retryTask != null) {
            retryTask.cancel();
        }

        retryTask = new ConnectionRetryTask(this);
        final int taskDelay;
        if (serverRetrySeconds != 0) {
            taskDelay = serverRetrySeconds * 1000;
            Logger.logDebug("EPNSCommunicator", "Scheduling connection retry in " + serverRetrySeconds + "sec.");
            timer.schedule(retryTask, taskDelay);
        } else {
            taskDelay = retryDelayMs;
            Logger.logDebug("EPNSCommunicator", "Scheduling connection retry in " + taskDelay / 1000 + "sec.");
            timer.schedule(retryTask, taskDelay);

            // Doubling stops once the ceiling is reached. If a type 11 packet lowered the ceiling
            // below the current delay, min drops the next delay straight to the new ceiling; for
            // example, 320000 becomes 300000.
            if (retryDelayMs != maxRetryDelayMs) {
                retryDelayMs = Math.min(retryDelayMs << 1, maxRetryDelayMs);
            }
        }
    }

    /**
     * Zero selects the default of 120000 ms; otherwise the delay is seconds × 1000. Only one
     * keep-alive is ever pending.
     */
    private void scheduleKeepAlive(int seconds) {
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
        }
        keepAliveTask = new PingTask(this);

        final int taskDelay = (seconds == 0) ? 2 * 60 * 1000 : seconds * 1000;
        timer.schedule(keepAliveTask, taskDelay);
    }

    /**
     * Appends first, then drops the oldest once the size reaches 20, so at most 19 ids remain:
     * with 19 stored, adding one makes 20 and element 0 is removed.
     */
    private void rememberMessageId(Integer messageId) {
        recentMessageIds.addElement(messageId);

        if (recentMessageIds.size() >= 20) {
            recentMessageIds.removeElementAt(0);
        }
    }

    /**
     * Wraps the checked UnsupportedEncodingException in a RuntimeException so callers need no try
     * block.
     */
    public static byte[] toUtf8Bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Decodes the whole array as UTF-8; a null array throws NullPointerException.
     */
    public static String fromUtf8Bytes(byte[] bytes) {
        try {
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Thin factories returning the chat UI border and theme painter implementations under the
     * Border or BackgroundPainter type.
     */
    public static Border newDoubleLineBorder(int outer, int inner) {
        return new DoubleLineBorder(outer, inner);
    }

    public static Border newFocusBorder(int color) {
        return new ThickLineBorder(color);
    }

    public static Border newLineBorder(int color) {
        return new LineBorder(color);
    }

    public static BackgroundPainter createBackgroundPainter(int color) {
        return new BackgroundPainter(color);
    }

    /**
     * Accepts either a Contact, whose key is used, or a plain String id; any other event data
     * yields null.
     */
    public static String getContactId(ContactEvent ctx) {
        String contactId = null;
        Object data = ctx.getData();
        if (data instanceof Contact) {
            contactId = ((Contact) data).getKey();
        } else if (data instanceof String) {
            contactId = (String) data;
        }
        return contactId;
    }

    /**
     * Returns the path of the memory card, or <tt>null</tt> if no such directory could be found.
     * The path will have a trailing separator (usually slash).
     */
    public static String getMemoryCardDir() {
        // The platform property may be absent or empty, in which case withTrailingSlash returns
        // null and no directory check is made.
        String memoryCard = withTrailingSlash(System.getProperty("fileconn.dir.memorycard"));
        if (memoryCard != null && !dirExists(memoryCard)) {
            memoryCard = null;
        }
        return memoryCard;
    }

    /**
     * Returns the given string, ensured to end with forward slash character,
     * or <tt>null</tt> if it is null or empty.
     */
    public static String withTrailingSlash(String dir) {
        if (dir == null || dir.length() == 0) {
            return null;
        }
        if (dir.charAt(dir.length() - 1) != '/') {
            dir += '/';
        }
        return dir;
    }

    /**
     * Returns whether or not the given directory exists and is accessible.
     */
    public static boolean dirExists(String dirPath) {
        // Any IOException while opening or checking counts as a missing directory; a close failure
        // is only logged.
        Connection conn = null;
        try {
            conn = (FileConnection) Connector.open(dirPath, Connector.READ);
            return ((FileConnection) conn).exists();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                logCloseError(e);
            }
        }
    }

    /**
     * Returns the size of the given file or directory, or -1 if it does not exist.
     */
    public static long fileSize(String path) throws IOException {
        // Errors while opening propagate to the caller, but a failure to close is only logged, so
        // an already read size is still returned.
        long size = -1;
        FileConnection conn = null;
        try {
            conn = (FileConnection) Connector.open(path, Connector.READ);
            if (conn.exists()) size = conn.fileSize();
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (IOException e) {
                logCloseError(e);
            }
        }
        return size;
    }

    /**
     * Can return <tt>null</tt>.
     */
    public static Image loadImage(String path) throws IOException {
        // Returns null without error when the file is absent. Failures while opening or decoding
        // propagate after both the stream and the connection have been closed.
        Image image = null;
        FileConnection conn = null;
        InputStream is = null;
        try {
            conn = (FileConnection) Connector.open(path, Connector.READ);
            if (conn.exists()) {
                is = conn.openInputStream();
                image = Image.createImage(is);
            }
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                logCloseError(e);
            }
            try {
                if (conn != null) conn.close();
            } catch (IOException e) {
                logCloseError(e);
            }
        }
        return image;
    }

    public static void logCloseError(IOException e) {
        Logger.logDebug("FileUtils",
                "Exception onClose: " + e.getClass().getName() + " " + e.getMessage());
    }

    /**
     * Example: a sender whose display name is "A B" yields "A: ". A null sender or a blank name
     * yields "", so callers can prepend the result unconditionally.
     */
    public static String getSenderPrefix(String from) {
        String displayName = (from == null) ? null : getDisplayName(from);
        return (isBlank(displayName)) ? "" :
                firstWord(displayName) + ": ";
    }

    /**
     * Looks the id up in the XmsControl contact list. An unknown id gets the localized "unknown"
     * string, and a null id gives an empty string.
     */
    public static String getDisplayName(String accountId) {
        String displayName;
        if (accountId != null) {
            Buddy buddy = (Buddy) com.ralnerex.j2me.xms.XmsControl.requireInstance().client.getContactControl().getContact(accountId);
            if (buddy == null)
                displayName = Strings.getInstance().getString("unknown", "x");
            else
                displayName = buddy.getString(ContactProperty.displayName);
        } else
            displayName = "";
        return displayName;
    }

    /**
     * Every element must be a Buddy, or the cast throws ClassCastException.
     */
    public static Vector getNames(Vector contacts) {
        Vector names = new Vector();
        for (
                Enumeration i = contacts.elements();
                i.hasMoreElements(); ) {
            names.addElement(((Buddy) i.nextElement()).getKey());
        }
        return names;
    }

    public static Vector getFormattedNames(Vector groupBuddies) {
        Vector names = new Vector();
        for (
                Enumeration e = groupBuddies.elements();
                e.hasMoreElements(); ) {
            names.addElement(((Buddy) e.nextElement()).getString(ContactProperty.displayName));
        }
        return names;
    }

    /**
     * Builds a list like "A, B, C and 2 more".
     */
    public static String buildParticipantList(Vector names, boolean selfInList) {
        // Up to three names are listed before "N more"; with three or fewer, all but the last are
        // comma-joined and the last follows "and". Example without self: A, B, C, D, E give "A, B,
        // C and 2 more", and A, B give "A and B". With selfInList the user's first name leads
        // without counting against the limit, so A, B become "Me, A and B".
        int limit = 3;
        StringBuffer list = new StringBuffer();
        XmsControl chat = XmsControl.requireInstance();

        String self = selfInList ? firstWord(chat.client.getDisplayName()) : null;
        if (self != null) {
            list.append(self);
        }

        // Blank and null names are dropped first, so they neither appear nor count toward the
        // limit.
        Vector validNames = new Vector(names.size());
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            if (!isBlank(name)) {
                validNames.addElement(name);
            }
        }
        boolean more = validNames.size() > limit;
        // no. of names allowed, if no more
        int numNames = more ? limit : (validNames.size() - 1);
        Enumeration namesEnum = validNames.elements();
        for (int i = 0; i < numNames; i++) {
            if (list.length() > 0)
                list.append(", ");
            String name = namesEnum.hasMoreElements() ? (String) namesEnum.nextElement() : null;
            if (name != null)
                list.append(firstWord(name));
        }
        list.append(' ');

        list.append(Strings.getInstance().getString("and", "and"));
        list.append(' ');

        if (more) {
            // "N more" remainder
            String userCountMsg = "%d more";
            // The localized "more" template is looked up with "%d more" as its fallback, and its
            // first %d is replaced by the count beyond three.
            userCountMsg = replaceFirst(
                	Strings.getInstance().getString("more", userCountMsg),
                	"%d", String.valueOf(validNames.size() - limit));
            list.append(userCountMsg);
        } else {
            String name = namesEnum.hasMoreElements() ? (String) namesEnum.nextElement() : null;
            if (name != null)
                list.append(firstWord(name));
        }

        return list.toString();
    }

    /**
     * Returns -1 when the session has no e_settings max_group_participants value; a non-numeric
     * value throws NumberFormatException.
     */
    public static int getMaxGroupParticipants() {
        XmsControl chat = XmsControl.requireInstance();
        int nMax = -1;
        String sMax = chat.client.getSession().getNamespacedProperty("e_settings",
                "max_group_participants");
        if (sMax != null) {
            nMax = Integer.valueOf(sMax).intValue();
        }
        return nMax;
    }

    /**
     * Marks the contact active and stores lastSeen as now minus time, so time is taken as
     * milliseconds elapsed; for example, 60000 records a moment one minute ago.
     */
    public static void stampTiming(Contact buddy, long time) {
        buddy.set(ClientProperty.active, Boolean.TRUE);
        buddy.set(ClientProperty.lastSeen, new Long(System.currentTimeMillis() - time));
    }

    /**
     * True only when bit 0x20 of the capabilities Long is set, and false when the value is
     * missing. Example: 0x21 returns true and 0x1F returns false.
     */
    public static boolean isAutoAdded(Contact buddy) {
        Long networkCaps = (Long) buddy.get(ClientProperty.capabilities);
        if (networkCaps == null)
            return false;
        long caps = networkCaps.longValue();
        if ((caps & 0x20L) == 0x20L)
            return true;
        return false;
    }

    /**
     * Falls back to the recipient when the message has no sender.
     */
    public static String getPreferredName(ChatMessage msg) {
        String displayName;
        if (msg.getFrom() == null)
            displayName = msg.getTo();
        else
            displayName = msg.getFrom();
        return displayName;
    }

    /**
     * Skips the current user and maps each remaining name to the control's display name. A name
     * with no matching buddy adds a null, so the result keeps one entry per other listed name.
     */
    public static Vector resolveContacts(PingClient client,
                                         PingContactControl control, Vector contactNames) {
        Vector contacts = new Vector();
        if (contactNames != null) {
            for (int i = 0; i < contactNames.size(); i++) {
                String contactName = (String) contactNames.elementAt(i);
                if (isCurrentUser(client.getSession(), contactName) == false) {
                    Buddy contact = control.getBuddy(contactName);
                    if (contact != null)
                        contacts.addElement(control.getDisplayName((PropertyHolder) contact));
                    else
                        contacts.addElement(null);
                }
            }
        }
        return contacts;
    }

    /**
     * "X, Y and Z"
     * "X, Y and 5 more"
     */
    public static void appendNames(Vector sortedBuddies,
                                   StringBuffer list, String conjunction,
                                   String userCountMsg, int numListed) {
        // The list may already hold text, in which case the first name is still preceded by ", ".
        // At most numListed names are written, and at least one is always held back for after the
        // conjunction. Example with numListed 3: X, Y, Z give "X, Y and Z", and six names give "A,
        // B, C and 3 more" when userCountMsg is "%d more".
        int i = 0;
        while (i < numListed && i < sortedBuddies.size() - 1) {
            if (list.length() > 0)
                list.append(", ");
            String name = (String) sortedBuddies.elementAt(i);
            if (name != null)
                list.append(firstWord(name));
            i++;
        }
        int itemsListed = i;

        // conjunction
        // "and" or ","
        if (i > 0) {
            list.append(' ').
                    append(conjunction).
                    append(' ');
        }

        // "X and Y"
        // "X and more"
        if (sortedBuddies.size() > numListed) {
            list.append(replaceFirst(userCountMsg,
                    "%d", String.valueOf(sortedBuddies.size() - numListed)));
        } else if (itemsListed < sortedBuddies.size()) {
            String name = (String) sortedBuddies.elementAt(itemsListed);
            if (name != null)
                list.append(firstWord(name));
        }
    }

    /**
     * The chat control's service factory is cast to MessageQueue and asked for the chat under
     * handle; any other factory type throws ClassCastException.
     */
    public static GroupChat findGroupChat(PingClient client, String handle) {
        final PingChatControl chatControl = (PingChatControl) client.getChatControl();
        MessageQueue contactQueue = (MessageQueue) chatControl.getServiceFactory();
        return contactQueue.lookup(handle);
    }

    /**
     * Each message gets a "time" extra holding the given timestamp as decimal text.
     */
    private static PushMessage createMessage(int msgType, long time, boolean isOutgoing) {
        PushMessage msg = new PushMessage(msgType, isOutgoing);
        PushMessage.getExtras(msg).put("time", String.valueOf(time));
        return msg;
    }

    /**
     * Expects type:time:account:network:data; missing trailing parts become empty, and a ':'
     * inside the data cuts it short. The data part is parsed as ';'-separated key=value pairs.
     * Example: "3:1000:a%40b::k=v" gives type 3, time 1000, account "a@b", no network and
     * parameter k=v.
     */
    public static PushMessage parseMessage(String msg) throws DefaultProtocolException {
        try {
            char PART_DELIMITER = ':';
            String[] parts = new String[5];

            int n = 0;
            for (int i = 0; i < parts.length; ++i) {
                int p = msg.indexOf(PART_DELIMITER, n);
                if (p < 0) p = msg.length();
                parts[i] = n < p ? msg.substring(n, p) : "";
                n = p + 1;
            }

            int msgType = Integer.parseInt(parts[0]);
            long time = Long.parseLong(parts[1]);

            String account = null;
            if (parts.length > 2 && parts[2].length() > 0) {
                account = EncodingUtil.urlDecode(parts[2]);
            }

            String network = null;
            if (parts.length > 3 && parts[3].length() > 0) {
                network = parts[3];
            }

            PushMessage pushMsg = createMessage(msgType, time, false);
            if (account != null)
                PushMessage.getExtras(pushMsg).put("account", account);
            if (network != null)
                PushMessage.getExtras(pushMsg).put("network", network);

            String data = parts[4];
            int n1 = 0;
            while (n1 < data.length() - 2) {
                int p = data.indexOf(';', n1);
                if (p < 0) p = data.length();
                int eqPos = data.indexOf('=', n1);
                String key = data.substring(n1, eqPos);
                String value = EncodingUtil.urlDecode((eqPos < p) ? data.substring(eqPos + 1, p) : "");
                pushMsg.putParameter(key, value);
                n1 = p + 1;
            }
            return pushMsg;

        } catch (IllegalArgumentException e) {
            Logger.logException("Message.Builder", "Message parsing error", e);
            throw new DefaultProtocolException();
        } catch (Exception e) {
            Logger.logException("Message.Builder", "Message parsing error", e);
            throw new DefaultProtocolException();
        }
    }

    /**
     * Missing keys become the text "null" through String.valueOf, and an absent or non-numeric id
     * becomes 0. Without e_errormessage, the message is built as "<source> Error: <code>".
     */
    public static ProtocolException errorFromTable(Hashtable params) {
        String sourceValue = String.valueOf(params.get("e_errortype"));
        String errorCode = String.valueOf(params.get("e_errorcode"));
        String errorId = String.valueOf(params.get("e_errorid"));
        int id;
        try {
            id = Integer.parseInt(errorId);
        } catch (Exception e) {
            id = 0;
        }
        Object messageValue = params.get("e_errormessage");
        String errorMessage = (messageValue == null) ? null : String.valueOf(messageValue);

        if (errorMessage == null) {
            return buildErrorFromTable(id, errorCode, sourceValue, params);
        } else {
            return newErrorFromTable(id, errorCode, sourceValue, errorMessage, params);
        }
    }


    /**
     * The id is read under the key "errorParameters:errorId" when errorParameters exists, and
     * under plain "errorId" otherwise; an unparsable or missing id becomes 0.
     */
    public static ProtocolException errorFromResult(RestfulResult request) {
        String errorId = "errorParameters:errorId";
        if (!request.hasValue("errorParameters")) {
            errorId = "errorId";
        }
        String errorType = request.getValue("errorType");
        String errorCode = request.getValue("errorCode");
        String errorIdStr = request.getValue(errorId);
        int id;
        try {
            id = Integer.parseInt(errorIdStr);
        } catch (Exception e) {
            id = 0;
        }
        String errorMessage = request.getValue("errorMessage");
        if (errorMessage == null) {
            return buildError(id, errorCode, errorType, request);
        } else {
            return newError(id, errorCode, errorType, errorMessage, request);
        }
    }

    /**
     * Same rules as errorFromResult, but reading the push message's flat parameters; the push
     * message itself becomes the exception's data.
     */
    public static ProtocolException errorFromMessage(PushMessage pushMessage) {
        String sourceValue = pushMessage.getParameter("errorType");
        String errorCode = pushMessage.getParameter("errorCode");
        String errorId = pushMessage.getParameter("errorId");
        int id;
        try {
            id = Integer.parseInt(errorId);
        } catch (Exception e) {
            id = 0;
        }
        String errorMessage = pushMessage.getParameter("errorMessage");
        if (errorMessage == null) {
            return buildError(id, errorCode, sourceValue, pushMessage);
        } else {
            return newError(id, errorCode, sourceValue, errorMessage, pushMessage);
        }
    }

    /**
     * Example: source "net" and code "7" give the message "net Error: 7".
     */
    public static ProtocolException buildError(int errorId, String errorCode, String source, Object data) {
        String errorMsg = source + " Error: " + errorCode;
        return newError(errorId, errorCode, source, errorMsg, data);
    }

    public static ProtocolException newError(int errId, String code, String source, String msg, Object msgData) {
        return new ProtocolException(errId, code, source, msg, msgData, null);
    }

    public static ProtocolException buildErrorFromTable(int errorId, String errorCode, String source, Hashtable data) {
        String errorMsg = source + " Error: " + errorCode;
        return newErrorFromTable(errorId, errorCode, source, errorMsg, data);
    }

    /**
     * Table data goes in the constructor's last slot and the object slot stays null, the reverse
     * of newError.
     */
    public static ProtocolException newErrorFromTable(int errId, String code, String source, String msg, Hashtable msgData) {
        return new ProtocolException(errId, code, source, msg, null, msgData);
    }

    /**
     * Returns the text before the first space, or the whole string, null included, when there is
     * no space; "A B C" gives "A", and a leading space gives "".
     */
    public static String firstWord(String s) {
        if (s != null) {
            int end = s.indexOf(' ');
            if (end >= 0) {
                return s.substring(0, end);
            }
        }
        return s;
    }

    /**
     * Compares the part of contactName before its first '@' with the current user id, returning
     * false if either is null. Example: id "u1" matches both "u1@host" and "u1". Calling this may
     * generate and save a user id.
     */
    public static boolean isCurrentUser(ClientSession session, String contactName) {
        String cachedUserId = getCurrentUserId(session);
        if (cachedUserId != null && contactName != null) {
            int atIdx = contactName.indexOf('@');
            String displayName;
            if (atIdx != -1) {
                displayName = contactName.substring(0, atIdx);
            } else {
                displayName = contactName;
            }
            return cachedUserId.equals(displayName);
        } else {
            return false;
        }
    }

    public static String getCurrentUserId(ClientSession pClientSession) {
        String userId = loadOrCreateUserId(pClientSession);
        if (userId != null) {
            int idx = userId.indexOf('@');
            if (idx > 0) {
                userId = userId.substring(0, idx);
            }
        }
        return userId;
    }

    /**
     * Uses the cached userId session property when present. Otherwise, if an access_token exists,
     * it obtains an id from the UserIdGenerator class, saves it in the session and returns it.
     * Without a token it returns null and caches nothing. The generator class must load, or
     * IllegalArgumentException is thrown before the token is even checked.
     */
    private static String loadOrCreateUserId(ClientSession pClientSession) {
        String userId = pClientSession.getProperty("userId");
        if (userId == null) {
            EpnsListener xmsIdGenerator;
            try {
                xmsIdGenerator = (EpnsListener) Class.forName("com.ralnerex.sdk.UserIdGenerator").newInstance();
            } catch (Exception e) {
                Logger.logException(
                        "UserUtil", "Error on getCurrentUserId()", e);
                throw new IllegalArgumentException(
                        "Unable to load XMSID class 'com.ralnerex.sdk.UserIdGenerator', it was not found!");
            }
            // no cached user id, generate one from the access token
            final String accessToken = pClientSession.getProperty("access_token");
            if (accessToken != null) {
                // the middle part of the token is URL-safe base64; restore the standard alphabet and padding
                int start = accessToken.indexOf('|') + 1;
                // Takes the text between the first and last '|'. Base64 text must have a length
                // that is a multiple of 4: a length of 10 gives 10 % 4 = 2, so two '=' are added
                // for 12 characters, and a length of 12 needs none.
                int length = accessToken.lastIndexOf('|') - start;
                int padding = length % 4;
                if (padding > 0) {
                    padding = 4 - padding;
                }
                char[] chars = new char[length + padding];
                int i;
                for (i = 0; i < length; i++) {
                    char ch = accessToken.charAt(start + i);
                    switch (ch) {
                        case '-':
                            chars[i] = '+';
                            break;
                        case '_':
                            chars[i] = '/';
                            break;
                        default:
                            chars[i] = ch;
                            break;
                    }
                }
                int total = length + padding;
                for (; i < total; i++) {
                    chars[i] = '=';
                }
                String encoded = new String(chars);
                byte[] bytes;
                try {
                    // Falls back to the platform default encoding if UTF-8 is unavailable.
                    bytes = encoded.getBytes("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    bytes = encoded.getBytes();
                }
                EncodingUtil.base64Decode(bytes);
                // save the obtained userId
                userId = xmsIdGenerator.getKey();
                pClientSession.setProperty("userId", userId);
                pClientSession.save();
            }
        }
        return userId;
    }

    public static Enumeration enumerationOf(Object[] strings) {
        return new ArrayEnumeration(strings);
    }

    /**
     * Drains the enumeration, so it is exhausted afterwards.
     */
    public static Vector toVector(Enumeration emit) {
        final Vector to = new Vector();
        while (emit.hasMoreElements()) {
            to.addElement(emit.nextElement());
        }
        return to;
    }

    /**
     * Shallow copy: the new Vector holds the same element objects.
     */
    public static Vector copyVector(Vector from) {
        final int n = from.size();
        final Vector to = new Vector(n);
        for (int i = 0; i < n; i++) {
            to.addElement(from.elementAt(i));
        }
        return to;
    }

    public static InputStream toInputStream(OutputStream out) throws IOException {
        ((InputStream) null).skip(0L);
        copyBytes(null, out, 0);
        return null;
    }

    private static void copyAll(InputStream from, ByteArrayOutputStream to)
            throws IOException {
        // Integer.MAX_VALUE as the limit makes copyBytes read until the stream reports its end.
        copyBytes(from, to, Integer.MAX_VALUE);
    }

    private static void copyBytes(InputStream from, OutputStream to, int nbytes)
            throws IOException {
        Logger.logDebug("StreamCopy", "copying " + nbytes + " bytes");
        // Reads at most 10240 bytes per pass, or fewer when nbytes is smaller. It stops when
        // nbytes is reached or read returns 0 or -1; nbytes 0 copies nothing.
        byte[] buf = new byte[Math.min(10240, nbytes)];
        int copied = 0;
        int r;
        while (copied < nbytes && (r = from.read(buf, 0, buf.length)) > 0) {
            to.write(buf, 0, r);
            copied += r;
        }
        Logger.logDebug("StreamCopy", "ended with " + copied + " bytes from "
                + nbytes + " bytes" + " (" +  (nbytes - copied) + " bytes" + ")");
    }

    /**
     * Also closes the source stream, so callers must not reuse it; close failures are ignored, and
     * a read failure still propagates after both closes.
     */
    public static byte[] readFully(InputStream from) throws IOException {
        ByteArrayOutputStream to = null;
        byte[] content;
        try {
            to = new ByteArrayOutputStream();
            copyAll(from, to);
            content = to.toByteArray();
        } finally {
            try {
                if (from != null)
                    from.close();
            } catch (IOException e) {
                // ignored
            }
            try {
                if (to != null)
                    to.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return content;
    }

    /**
     * Null counts as blank, and a String is blank when trim leaves nothing. A StringBuffer is
     * converted to its String and rechecked, and any other object is never blank. Example: new
     * StringBuffer("  ") is blank; new Integer(0) is not.
     */
    public static boolean isBlank(Object s) {
        for (; s != null; s = s.toString()) {
            if (s instanceof String) {
                return ((String) s).trim().length() == 0;
            } else if (!(s instanceof StringBuffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trims the input, then cuts it at each occurrence of splitter. Empty pieces between
     * separators are kept but a trailing empty piece is not: "a||b" gives three parts while "a|b|"
     * gives two. An empty or all-space input yields an empty array.
     */
    public static String[] splitString(String resource, String splitter) {

        Vector values = new Vector();
        int n = 0;
        resource = resource.trim();
        while (n < resource.length()) {
            int p = resource.indexOf(splitter, n);
            if (p == -1) {
                break;
            }
            values.addElement(resource.substring(n, p));
            n = p + splitter.length();
        }
        if (n < resource.length()) {
            values.addElement(resource.substring(n));
        }
        String[] retval = new String[values.size()];
        if (values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                retval[i] = (String) values.elementAt(i);
            }
        }
        return retval;
    }

    /**
     * Example: {1, "x", null} gives "1,x,null", and an empty array gives "".
     */
    public static String joinWithComma(Object[] xs) {
        return join(String.valueOf(','), xs);
    }

    private static String join(String separator, Object[] xs) {
        StringBuffer result = new StringBuffer();
        int n = xs.length;
        if (n > 0) {
            result.append(xs[0]);
            for (int i = 1; i < n; i++) {
                result.append(separator).append(xs[i]);
            }
        }
        return result.toString();
    }

    /**
     * Elements are appended through their string form; an empty Vector gives "".
     */
    public static String joinVector(char separator, Vector xs) {
        StringBuffer result = new StringBuffer();
        int n = xs.size();
        if (n > 0) {
            result.append(xs.elementAt(0));
            for (int i = 1; i < n; i++) {
                result.append(separator).append(xs.elementAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Replaces only the first match, and returns str unchanged when there is none. Any null
     * argument throws IllegalArgumentException naming the three values.
     */
    public static String replaceFirst(String str, String target, String replacement) {
        if (str == null || target == null || replacement == null) {
            throw new IllegalArgumentException("replace string: null argument (" +
                    join(", ", new Object[]{str, target, replacement}) + "\"");
        }
        String result;
        int i = str.indexOf(target);
        if (i != -1) {
            String head = str.substring(0, i) + replacement;
            String tail = str.substring(i + target.length());
            result = head + tail;
        } else {
            result = str;
        }
        return result;
    }

    /**
     * Scans left to right without rescanning inserted text: "aaa" with target "aa" and replacement
     * "b" gives "ba".
     */
    public static String replaceAll(String str, String target, String replacement) {
        StringBuffer buf = new StringBuffer();
        int i;
        while ((i = str.indexOf(target)) != -1) {
            String head = str.substring(0, i);
            buf.append(head).append(replacement);
            str = str.substring(i + target.length());
        }
        buf.append(str);
        return buf.toString();
    }

    public static String nullToEmpty(String s) {
        return (s == null) ? "" : s;
    }
}
