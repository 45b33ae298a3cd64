/*
 * Marks this MIDlet as running by holding a file lock under the temp folder from start until
 * destroy. It finds other processes' MIDlets of a suite by failing to lock their files, and the
 * watcher thread polls that list once a second.
 */
package com.nokia.mid.s40.bg;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplementationInitialization;

/**
 * Stand-in for the Nokia S40 background MIDlet utilities (com.nokia.mid.s40.bg.BGUtils). Registered with MicroEmulator's
 * option "--impl com.nokia.mid.s40.bg.BGUtils", it locks java.io.tmpdir/s40-midlets/vendor-suite-class while that
 * MIDlet runs in this process; the locks held by other processes tell which MIDlets of a suite run, and a listener
 * hears each start (0) and stop (1) within a second. A launch request is written to the log.
 */
public class BGUtils implements ImplementationInitialization {
    private static final File RUNNING = new File(System.getProperty("java.io.tmpdir"), "s40-midlets");
    private static File own;
    private static FileChannel ownLock;

    public void registerImplementation(Map parameters) {
    }

    public void notifyMIDletStart() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        own = new File(RUNNING, midlet.getAppProperty("MIDlet-Vendor") + "-" + midlet.getAppProperty("MIDlet-Name") + "-"
                + midlet.getClass().getName());
        try {
            RUNNING.mkdirs();
            ownLock = new RandomAccessFile(own, "rw").getChannel();
            ownLock.lock();
        } catch (IOException e) {
            System.out.println("BGUtils: cannot record the running MIDlet in " + own + ": " + e);
        }
    }

    public void notifyMIDletDestroyed() {
        try {
            if (ownLock != null) {
                ownLock.close();
            }
        } catch (IOException e) {
        }
    }

    public static boolean launchIEMIDlet(String vendor, String suiteName, int midletNumber, String startupNoteText, String args) {
        System.out.println("BGUtils: launch of MIDlet-" + midletNumber + " of " + vendor + "/" + suiteName + " requested, note: "
                + startupNoteText);
        // The request is only logged and false is returned, so every launch looks failed to
        // callers, whereas on the device this call starts the named MIDlet.
        return false;
    }

    public static void setBGMIDletResident(boolean resident) {
    }

    /** One state, 1 (running), per MIDlet of the suite that runs in another process. */
    public static int[] getRunningMIDlets(String vendor, String suiteName) {
        int[] states = new int[running(vendor, suiteName).size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = 1;
        }
        return states;
    }

    public static void setIESuiteLifecycleListener(final String vendor, final String suiteName, final IESuiteLifecycleListener listener) {
        Thread watcher = new Thread() {
            public void run() {
                Vector last = running(vendor, suiteName);
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Vector now = running(vendor, suiteName);
                    notifyChanges(now, last, 0);
                    notifyChanges(last, now, 1);
                    last = now;
                }
            }

            private void notifyChanges(Vector these, Vector others, int eventType) {
                for (int i = 0; i < these.size(); i++) {
                    if (!others.contains(these.elementAt(i))) {
                        listener.notifyMIDletLifecycleEvent(eventType, suiteName, (String) these.elementAt(i), 0);
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    private static synchronized Vector running(String vendor, String suiteName) {
        Vector running = new Vector();
        String prefix = vendor + "-" + suiteName + "-";
        String[] names = RUNNING.list();
        for (int i = 0; names != null && i < names.length; i++) {
            File file = new File(RUNNING, names[i]);
            if (names[i].startsWith(prefix) && !file.equals(own)) {
                try {
                    FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
                    if (channel.tryLock() == null) {
                        running.addElement(names[i].substring(prefix.length()));
                    }
                    channel.close();
                } catch (IOException e) {
                }
            }
        }
        return running;
    }
}
