/*
 * Background midlet that runs push-message polling while the foreground XmsMIDlet is not running.
 * Construction registers this midlet with a shared messages server and makes a NotificationManager
 * the PushMessageChecker notifier. It also passes itself as a callback to the background
 * utilities. onProgress and onError react to start/stop notices and text commands from the
 * foreground midlet. Polling is turned on and off only through schedulePoll and cancelPoll, driven
 * by startApp, those notices and the state read by isForegroundRunning.
 */
package com.ralnerex.j2me.xms;

import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.j2me.util.messages.MidletMessagesServer;
import com.ralnerex.sdk.PushMessageChecker;
import logging.NullLogger;

import javax.microedition.midlet.MIDlet;

/**
 * Midlet running on background while XmsMIDlet is suspended
 *
 */
public final class XmsBackgroundMIDlet extends MIDlet implements EpnsListener {

    private final NotificationManager notifications;

    private final MidletMessagesServer messagesServer;

    /**
     * MidletConstructor for background midlet
     */
    public XmsBackgroundMIDlet() {
        /* Set the default logging backend */
        Logger.setBackend(new NullLogger());


        BrandServiceLocator serviceLocator = BrandServiceLocator.getInstance();
        serviceLocator.backgroundUtils.refresh();
        // the messages server is looked up on first use
        if (serviceLocator.messagesServer == null) {
            // The server is created once through the locator and cached on it, so any later
            // construction reuses the same instance.
            serviceLocator.messagesServer = (MidletMessagesServer) serviceLocator.createService("MidletMessagesServer");
        }
        messagesServer = serviceLocator.messagesServer;
        messagesServer.register(this);
        messagesServer.start();
        notifications = new NotificationManager(this);

        // Notifier initialization
        PushMessageChecker.setNotifier(notifications);
        // Passes this midlet as the listener; notifications is already set at this point, and
        // cancelPoll needs it if a callback arrives.
        BrandServiceLocator.getInstance().backgroundUtils.loadWithCallback(getAppProperty("MIDlet-Vendor"),
                getAppProperty("MIDlet-Name"), this);
    }

    /**
     * Starts polling unless the foreground midlet is running.
     */
    protected final void startApp() {

        if (!isForegroundRunning(this)) {
            schedulePoll();
        }

    }

    public static boolean isForegroundRunning(MIDlet midlet) {
        boolean foreground = false;
        // Reads the state values stored for this vendor and name. Any single value of 1 means the
        // foreground is running; an empty array yields false.
        int[] states = BrandServiceLocator.getInstance().backgroundUtils.getIntValues(midlet.getAppProperty("MIDlet-Vendor"),
                midlet.getAppProperty("MIDlet-Name"));
        for (int i = 0; i < states.length; i++) {
            int state = states[i];
            if (state == 1) {
                Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet foreground midlet is running");
                return true;
            }
        }
        Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet foreground midlet is NOT running");
        return foreground;
    }

    /**
     * Called when pausing
     */
    protected final void pauseApp() {
        Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet pauseApp");
        // Pausing only stops the checker; the messages server keeps running, unlike in destroyApp.
        PushMessageChecker.getInstance().stopChecker();
    }

    /**
     * Called when destroying
     *
     * @param unconditional unconditional
     */
    protected final void destroyApp(boolean unconditional) {
        Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet destroyApp");
        // Stops the messages server before the checker, then reports destruction to the platform.
        messagesServer.stop();
        PushMessageChecker.getInstance().stopChecker();
        notifyDestroyed();
    }

    /**
     * Called on messages received from Foreground midlet (XmsMIDlet)
     *
     * @param progress 0 when the foreground midlet started, 1 when it stopped
     */
    public final void onProgress(int progress) {
        // Values other than 0 and 1 are ignored.
        if (progress == 0) {
            Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet foreground MIDLET_STARTED");
            cancelPoll();
        } else if (progress == 1) {
            Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet foreground MIDLET_STOPPED");
            schedulePoll();
        }
    }

    private void cancelPoll() {
        Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet cancelPoll");
        // The status indicator is switched off together with disabling the checker, so it does not
        // keep showing polling.
        notifications.setPolling(false);
        PushMessageChecker.getInstance().disable();
    }

    private static void schedulePoll() {
        Logger.logDebug("XMSBackgroundMIDlet", "XmsBackgroundMIDlet schedulePoll");
        // Registration is reset before every start, so each schedulePoll begins from a fresh
        // registration.
        PushMessageChecker.getInstance().resetRegistration();
        PushMessageChecker.getInstance().start();
    }

    /**
     * Called when data is received from Foreground midlet (XmsMIDlet)
     *
     * @param data the received command
     */
    public final void onError(String data) {
        Logger.logDebug("XMSBackgroundMIDlet", "midletMessageReceived: " + data);
        // Commands are matched as exact strings; any other text is only logged.
        if ("### start polling ###".equals(data)) {
            schedulePoll();
        } else if ("### stop polling ###".equals(data)) {
            cancelPoll();
        } else if ("### settings changed ###".equals(data)) {
            PushMessageChecker.getInstance().reloadSettings();
        }
    }

    public static String getName(MIDlet midlet) {
        return midlet.getAppProperty("MIDlet-Name");
    }

    public static String getVendor(MIDlet midlet) {
        return midlet.getAppProperty("MIDlet-Vendor");
    }
}
