/*
 * Foreground midlet of the client. startApp shows a loading screen and runs a StartupTask on its
 * own thread, only on the first call. Package-private static helpers set up the log backend,
 * language strings and themes; each logs resource errors and carries on. shutdown tears down
 * polling, the client, services and loggers in a fixed order and then ends the midlet; destroyApp
 * simply delegates to it.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import app.chatui.LoadingScreen;
import app.common.EpnsListener;
import app.common.EpnsCommunicator;
import app.resources.ResourceFile;
import resources.Strings;
import app.util.EncodingUtil;
import app.util.Logger;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ConfigInfo;
import logging.AnalyticsLogger;
import logging.FileLogger;
import logging.NullLogger;
import model.ServiceFactory;
import ping.contact.PingContactControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet for the Xms Client, which is based on the Xms Core SDK
 */
public final class XmsMIDlet extends MIDlet {

    /**
     * Guards startApp, so a resume after pauseApp does not show a second loading screen or start a
     * second startup thread.
     */
    private boolean started = false;

    /** The log handler. */
    private EpnsListener handler;

    /**
     * Exit application.
     */
    protected final void destroyApp(boolean unconditional) {
        shutdown();
    }

    /**
     * Perform pause operations.
     */
    protected final void pauseApp() {
        Logger.logDebug("XmsMIDlet", "APP paused");
        //initiate last events to be logged
        AnalyticsLogger.getInstance().startSession();
    }

    /**
     * Start the XMS Client
     */
    protected final void startApp() {
        if (!started) {
            started = true;
            LoadingScreen screen = new LoadingScreen();
            Display.getDisplay(this).setCurrent(screen);
            StartupTask task = new StartupTask(this, screen);
            Thread thread = new Thread(task);
            // The startup work runs at maximum thread priority, off the thread that called
            // startApp.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Reads the names of the theme resources from the resources list.
     */
    private String[] readResourceList() {
        String[] names = new String[0];
        try {
            InputStream in = getClass().getResourceAsStream("/resources.list");
            // A missing resources.list is split as an empty string. An IOException while reading
            // leaves the empty array, so loadThemes then has nothing to load.
            names = EpnsCommunicator.splitString(in == null ? "" : readStream(in), ";");
        } catch (IOException e) {
            Logger.logException("XmsMIDlet", "Error opening themes list", e);
        }
        return names;
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            byte[] bytes = EpnsCommunicator.readFully(in);
            return EncodingUtil.bytesToString(bytes);
        } finally {
            // Closed in finally, so the stream is released even when reading fails.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Shuts down the application.
     */
    public final void shutdown() {
        SleepModeControl sleepModeControl = XmsControl.requireInstance().sleepModeControl;
        // The sleep-mode poll thread is interrupted and its reference cleared first, before the
        // client is disconnected and state is flushed.
        if (sleepModeControl.pollThread != null) {
            sleepModeControl.pollThread.interrupt();
            sleepModeControl.pollThread = null;
        }
        Client client = XmsControl.requireInstance().client;

        client.disconnect();

        PingContactControl control = (PingContactControl) client.getContactControl();
        control.flushContacts();

        ServiceFactory.shutdown();
        // flush analyticsLog
        AnalyticsLogger.getInstance().endSession();
        // flush download statuses
        XmsControl.requireInstance().getMediaDownloader().saveStatuses();

        // stop filelogger
        if (handler instanceof FileLogger) {
            // Only a FileLogger, chosen by initLogger for the generic brand, needs stopping; a
            // NullLogger needs nothing.
            FileLogger filelogger = (FileLogger) handler;
            filelogger.stop();
        }


        notifyDestroyed();
    }

    public final boolean launchBrowser(String url) {
        System.out.println("launchBrowser: "+url);
        // Returns false only when platformRequest throws, after logging the exception.
        boolean succesful = true;
        try {
            this.platformRequest(url);
        } catch (Exception e) {
            Logger.logException("XmsMIDlet", "Error launching browser", e);
            succesful = false;
        }
        return succesful;
    }

    /**
     * Chooses the log handler for the configured brand.
     */
    static void initLogger(XmsMIDlet midlet) {
        // The locator instance is obtained before the brand is read; the returned object itself is
        // discarded.
        BrandServiceLocator.getInstance();
        String brand = ConfigInfo.getValue("ralnerex.j2me.brand");
        if (brand == null) {
            brand = "generic";
        }
        // Example: with no brand configured the value becomes "generic" and logs go to a
        // FileLogger; any other brand logs to a NullLogger. The handler is kept on the midlet so
        // shutdown can stop a FileLogger.
        if ("generic".equals(brand)) {
            midlet.handler = new FileLogger("XmsMIDlet");
        } else {
            midlet.handler = new NullLogger();
        }
        Logger.setBackend(midlet.handler);
    }

    /**
     * Loads the language strings for the current locale, falling back to English.
     */
    static void loadLanguage() {
        ResourceFile file = null;
        try {
            file = ResourceFile.open("/ralnerexXms.res");
        } catch (IOException e) {
            Logger.logError("XmsMIDlet", "Error opening ralnerexXms.res");
        }
        if (file != null) {
            // Tries the table for the device locale first, then "en". If neither exists, an empty
            // table is set; if the resource file cannot be opened, no language is set at all.
            Hashtable strings = file.getTable("lang", System.getProperty("microedition.locale"));
            if (strings == null) {
                strings = file.getTable("lang", "en");
            }
            if (strings == null) {
                Strings.getInstance().setLanguage(new Hashtable());
                return;
            }
            Strings.getInstance().setLanguage(strings);
        }
    }

    static void loadDefaultTheme() {
        String section = "XMS";
        String path = "/DefaultTheme.res";
        try {
            ResourceFile file = ResourceFile.open(path);
            // The default theme is installed with setTheme, while loadThemes adds further themes
            // with addTheme.
            Strings.getInstance().setTheme(file.getSection(section));
        } catch (IOException e) {
            Logger.logException("XmsMIDlet", "Error opening theme", e);
        }
    }

    /**
     * Loads every theme named in the resources list.
     */
    static void loadThemes(XmsMIDlet midlet) {
        String[] names = midlet.readResourceList();
        for (int i = 0; i < names.length; i++) {
            String path = "/" + names[i];
            String section = "XMS";
            try {
                // Each listed name is opened from the resource root. A file without an XMS section
                // is skipped, an unreadable one is logged, and the loop continues with the next
                // name.
                Hashtable theme = ResourceFile.open(path).getSection(section);
                if (theme != null) {
                    Strings.getInstance().addTheme(theme);
                }
            } catch (IOException e) {
                Logger.logException("XmsMIDlet", "Error opening theme", e);
            }
        }
    }

}
