/*
 * Keeps one background connection to a push server and turns incoming messages into localized
 * notification texts. start enables notifications and, when the stored registration holds
 * credentials and a push registration id, launches a thread whose run creates the communicator
 * from this object and connects it. stopChecker stops and drops the communicator so a later start
 * can reconnect, while disable only silences notifications. Server hosts passed to onStatus or
 * onStatusCode are written to the shared client session, so the next connect uses them.
 */
package com.ralnerex.sdk;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.j2me.util.EmoticonReplacer;
import com.ralnerex.j2me.xms.BgLocalizer;
import com.ralnerex.j2me.xms.NotificationManager;
import com.ralnerex.j2me.xms.SettingsPersistency;
import persistence.PersistenceHelperFactory;
import ping.PingCode;

public final class PushMessageChecker implements EpnsListener, Runnable {

    private final RegistrationState registration;
    private EpnsCommunicator communicator;
    private Thread checkerThread;
    private static PushMessageChecker instance;
    private static NotificationManager notifier;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized PushMessageChecker getInstance() {
        if (instance == null)
            instance = new PushMessageChecker();
        return instance;
    }

    /**
     * Shared by all callers; onUserInfo uses it without a null check, so it must be set before
     * notifications are enabled.
     */
    public static void setNotifier(NotificationManager n) {
        notifier = n;
    }

    /**
     * Static yet assigned in the constructor, so the single instance's session is the one
     * storeServer, a static method, writes to.
     */
    private static ClientSession epnsSession;
    private final SettingsPersistency settings;

    private PushMessageChecker() {
        registration = new RegistrationState();
        settings = new SettingsPersistency(PersistenceHelperFactory.getPersistenceHelper());

        epnsSession = new ClientSession("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
        epnsSession.load("ralnerex.epns.client.id", "ralnerex.epns.client.secret");
        emoticonReplacer = new EmoticonReplacer();
    }

    /**
     * Starts false, so messages are dropped until start is called, and disable sets it back to
     * false.
     */
    private boolean enabled = false;

    private synchronized void setNotificationsEnabled(boolean val) {
        enabled = val;
    }

    /**
     * Picks the text by the message type code. Sound and vibration are read from settings on each
     * message, so a reloadSettings takes effect at the next one.
     */
    public final void onUserInfo(PushMessage message) {
        if (!enabled) {
            return;

            //--- Apply sound / vibrate settings
        }
        int code = message.getType();
        boolean playSound = settings.soundEnabled;
        boolean vibrate = settings.vibrationEnabled;
        // For a direct message the sender name replaces "%@" in the label, then ":\n" and the
        // message text are appended, with emoticons replaced only in that appended part; e.g. if
        // the label resolves to "%@ sent you a message", name Ann and message "hi" give "Ann sent
        // you a message:\nhi".
        if (code  ==  PingCode.CODE_200.getCode()) {
            String name = message.getParameter("name");
            String label = BgLocalizer.getInstance().resolveValue("messageReceived", "%@ sent you a message");
            String sender_name = EpnsCommunicator.replaceFirst(label, "%@", name);
            String topic = ":\n" + message.getParameter("message");
            //---- apply emoticon replacements
            topic = emoticonReplacer.replaceEmoticons(topic);
            String text = sender_name + topic;
            notifier.notify(text, playSound, vibrate);
        } else if (code  ==  PingCode.CODE_210.getCode()) {
            String name = message.getParameter("name");
            String label = BgLocalizer.getInstance().resolveValue("imageReceived", "%@ has sent you an image");
            String sender_name = EpnsCommunicator.replaceFirst(label, "%@", name);
            notifier.notify(sender_name, playSound, vibrate);
        } else if (code  ==  PingCode.CODE_100.getCode()) {
            String name = message.getParameter("name");
            String label = BgLocalizer.getInstance().resolveValue("contactAdded", "%@ is now added to your XMS Contacts!");
            String text = EpnsCommunicator.replaceFirst(label, "%@", name);
            notifier.notify(text, playSound, vibrate);
        } else if (code  ==  PingCode.CODE_101.getCode()) {
            String name = message.getParameter("name");
            String label = BgLocalizer.getInstance().resolveValue("contactSuggested", "%@ was added to your list as a Suggested Contact!");
            String text = EpnsCommunicator.replaceFirst(label, "%@", name);
            notifier.notify(text, playSound, vibrate);
        } else if (code == PingCode.CODE_507.getCode()) {
            // Uses no message parameters; only the localized label is shown.
            String label = BgLocalizer.getInstance().resolveValue("reconnect", "Please re-connect with XMS");
            notifier.notify(label, playSound, vibrate);
        } else if (code == PingCode.CODE_205.getCode()) {
            //group chat
            String name = message.getParameter("name");
            // Group messages reuse the direct message's label key and format.
            String label = BgLocalizer.getInstance().resolveValue("messageReceived", "%@ sent you a message");
            String sender_name = EpnsCommunicator.replaceFirst(label, "%@", name);
            String topic = ":\n" + message.getParameter("message");
            //---- apply emoticon replacements
            topic = emoticonReplacer.replaceEmoticons(topic);
            String text = sender_name + topic;
            notifier.notify(text, playSound, vibrate);
        } else if (code == PingCode.CODE_215.getCode()) {
            //group chat
            String name = message.getParameter("name");
            String label = BgLocalizer.getInstance().resolveValue("groupImageReceived", "%@ has sent you an image");
            String sender_name = EpnsCommunicator.replaceFirst(label, "%@", name);
            notifier.notify(sender_name, playSound, vibrate);
        } else if (code == PingCode.CODE_600.getCode()){
            // added to a conversation
            String name = message.getParameter("name");
            // Falls back to "e_groupname" when "e_topic" is missing or empty.
            String groupName = message.getParameter("e_topic");
            if (groupName  ==  null || groupName.length()  ==  0){
                groupName = message.getParameter("e_groupname");
            }
            String label = BgLocalizer.getInstance().resolveValue("groupConversationInfo", "%1$@ added you to a Group Conversation named %2$@");
            // The two placeholders are filled in turn, "%1$@" with the sender name and then "%2$@"
            // with the group name.
            label = EpnsCommunicator.replaceFirst(label, "%1$@", name);
            String topic = EpnsCommunicator.replaceFirst(label, "%2$@", groupName);
            notifier.notify(topic, playSound, vibrate);
        } else if (code == PingCode.CODE_601.getCode()){
            // user got added to a conversation
            String name = message.getParameter("name");
            String groupName = message.getParameter("e_topic");
            if (groupName  ==  null || groupName.length()  ==  0){
                groupName = message.getParameter("e_groupname");
            }
            String label = BgLocalizer.getInstance().resolveValue("groupConversationJoin", "%1$@ was added to a Group Conversation named %2$@");
            label = EpnsCommunicator.replaceFirst(label, "%1$@", name);
            String topic = EpnsCommunicator.replaceFirst(label, "%2$@", groupName);
            notifier.notify(topic, playSound, vibrate);
        } else if (code == PingCode.CODE_602.getCode()){
            // user left the conversation
            String name = message.getParameter("name");
            String label = BgLocalizer.getInstance().resolveValue("groupConversationLeave", "%@ left the Conversation");
            String topic = EpnsCommunicator.replaceFirst(label, "%@", name);
            notifier.notify(topic, playSound, vibrate);
        } else {
            // Unknown codes are only logged; no notification is shown.
            Logger.logError("EpnsBackgroundMessageChecker", "Unsupported message received: " + message);
        }
    }

    /**
     * Does nothing while a communicator exists or a thread has already been started. Otherwise it
     * needs both registration and push, and logs which of them is missing.
     */
    private synchronized void startChecker() {
        if (communicator == null) {
            if (registration.isRegistered()) {
                if (registration.isPushEnabled()) {
                    if (checkerThread == null) {
                        checkerThread = new Thread(this);
                        checkerThread.start();
                    }
                } else {
                    Logger.logError("EpnsBackgroundMessageChecker", "Push is not enabled");
                }
            } else {
                Logger.logError("EpnsBackgroundMessageChecker", "User is not registered");
            }
        }
    }

    /**
     * Clearing the thread reference lets the next startChecker launch a fresh thread; the
     * communicator is stopped before it is dropped.
     */
    public final synchronized void stopChecker() {
        checkerThread = null;
        if (communicator != null) {
            communicator.stop();
            communicator = null;
            }
    }

    private EmoticonReplacer emoticonReplacer;

    /**
     * Both steps run under this object's lock, which is reentrant, so the synchronized helpers can
     * be called from here.
     */
    public final synchronized void start() {
        setNotificationsEnabled(true);
        startChecker();
    }

    /**
     * Leaves the connection running; only notifications stop.
     */
    public final synchronized void disable() {
        setNotificationsEnabled(false);
    }

    /**
     * Holds this object's lock for the whole connect, so start, stopChecker and disable wait until
     * it returns. On any failure the error is logged and stopChecker clears the thread, so a later
     * start can try again.
     */
    public final synchronized void run() {
        try {
            if (communicator == null) {
                communicator = new EpnsCommunicator(this, this, (byte) 0);
                // The server address comes from the session, where storeServer saves updates.
                final String clientId = epnsSession.getProperty("client_id");
                final String baseUrl = epnsSession.getProperty("ralnerex.epns.server");
                final String accessToken = epnsSession.getProperty("access_token");
                communicator.connect(baseUrl, clientId, accessToken, null, false);
            }
        } catch (Exception exc) {
            Logger.logException("EpnsBackgroundMessageChecker", "fatal error", exc);
            stopChecker();
        }
    }

    /**
     * Gives the registration a fresh session and reloads the push client session from its id and
     * secret keys.
     */
    public final void resetRegistration() {
        registration.reset();
        epnsSession.load("ralnerex.epns.client.id", "ralnerex.epns.client.secret");
    }

    public final void reloadSettings() {
        settings.load();
    }

    public final void onStatus(String serverHost) {
        storeServer(serverHost);
    }

    /**
     * The status code is not used; only the host is kept.
     */
    public final void onStatusCode(int statusCode, String serverHost) {
        storeServer(serverHost);
    }

    /**
     * A null host leaves the stored server unchanged; otherwise the session is saved at once.
     */
    private static void storeServer(String serverHost) {
        if (serverHost != null) {
            epnsSession.setProperty("ralnerex.epns.server", serverHost);
            epnsSession.save();
        }
    }



}
