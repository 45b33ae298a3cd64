/*
 * Runs the application's startup sequence on whichever thread executes it, moving the loading
 * screen from 10 to 100 as each step finishes. It registers the content factory and initialises
 * the screen, logging, language, analytics, connectivity and themes. It then sets up the control
 * object and picks the first flow from the registration state. After progress reaches 100,
 * StartupUpdateTask starts on a new thread.
 */
package com.ralnerex.j2me.xms;

import app.chatui.LoadingScreen;
import app.util.EventLogger;
import app.util.Logger;
import content.ContentFactoryBase;
import resources.Strings;
import com.ralnerex.j2me.util.BrandServiceLocator;
import logging.AnalyticsLogger;
import ping.contact.PingContactControl;
import ui.ListSettings;
import ui.list.UiThread;

final class StartupTask implements Runnable {
    private final LoadingScreen progress;
    private final XmsMIDlet midlet;

    StartupTask(final XmsMIDlet midlet, final LoadingScreen progress) {
        this.midlet = midlet;
        this.progress = progress;
    }

    public final void run() {
        this.progress.report(10);
        ContentFactoryBase.register(new ContentFactory());
        // The midlet is set on UiThread before getScreen is used below.
        UiThread.setMidlet(this.midlet);
        UiThread.getScreen().initialize();
        this.progress.report(15);
        Strings.getInstance().getPrefs().smoothScrolling = true;
        if (UiThread.getScreen().getMode() != 3) {
            UiThread.getScreen();
            UiThread.refresh();
        }
        this.progress.report(20);
        XmsMIDlet.initLogger(this.midlet);
        this.progress.report(25);
        XmsMIDlet.loadLanguage();
        this.progress.report(30);
        AnalyticsLogger.getInstance();
        // AnalyticsLogger is initialised before EventLogger is pointed at it and logging is
        // enabled.
        AnalyticsLogger.init(this.midlet);
        this.progress.report(35);
        EventLogger.setLogger(AnalyticsLogger.getInstance());
        this.progress.report(40);
        EventLogger.enableLogging();
        this.progress.report(45);
        BrandServiceLocator.getInstance().connectivity.init(this.midlet);
        this.progress.report(50);
        XmsMIDlet.loadDefaultTheme();
        this.progress.report(55);
        UiThread.getScreen().setFullScreen(true);
        ListSettings.apply();
        ListSettings.save();
        this.progress.report(60);
        XmsMIDlet.loadThemes(this.midlet);
        this.progress.report(70);
        XmsControl.getInstance(this.midlet);
        this.progress.report(80);
        final XmsControl control = XmsControl.requireInstance();
        // Contacts are fetched at startup only when already logged in.
        if (control.isLoggedIn()) {
            ((PingContactControl)control.client.getContactControl()).retrieveContacts(false);
        }
        this.progress.report(90);
        Logger.logDebug("Control", "Showing first screen.");
        final RegistrationController reg = control.getRegistrationController();
        // There are three outcomes. Finished and still registering resumes with a
        // SyncStatusHandler listener. Finished and not registering starts sync, shows
        // ReconnectTask and enables sleep mode. Unfinished installs RegistrationFlowControl and
        // then either resumes or runs a background request.
        if (reg.registrationData.isRegistrationFinished()) {
            if (reg.isRegistering()) {
                reg.listener = new SyncStatusHandler(control, control.dataStore);
                reg.resumeState();
            }
            else {
                control.startSync();
                UiThread.getScreen().show(new ReconnectTask(control));
                control.sleepModeControl.enabled = true;
            }
        }
        else {
            reg.listener = new RegistrationFlowControl(control.dataStore);
            if (reg.isRegistering()) {
                reg.resumeState();
            }
            else {
                control.runBackgroundRequest(false);
            }
        }
        this.progress.report(100);
        final Runnable updateTask = new StartupUpdateTask(control);
        new Thread(updateTask).start();
    }
}
