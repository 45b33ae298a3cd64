/*
 * Delivers user-facing alerts: a cached MIDI tone and device vibration. notify first checks
 * whether the foreground midlet is running. If it is not, notify passes the URL-encoded message to
 * the background utilities and checks again. If the foreground is up by then, it stops without
 * alerting; otherwise it switches the status indicator to polling and then alerts. playAlert can
 * also be called on its own, as NotificationControl does.
 */
package com.ralnerex.j2me.xms;

import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import app.util.EncodingUtil;
import app.util.Logger;
import com.ralnerex.j2me.util.BrandServiceLocator;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * This is a generic class to handle all notifications to users (besides actual message display).
 *
 */

public final class NotificationManager {

    private final MIDlet midlet;
    /**
     * Created on the first tone and reused by later calls; set back to null after a playback error
     * so the next call rebuilds it.
     */
    private Player player;

    public NotificationManager(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void notify(String message, boolean tone, boolean vibration) {

        String encoded = EncodingUtil.urlEncode(message).toString();
        boolean running = XmsBackgroundMIDlet.isForegroundRunning(midlet);

        if (!running) {
            // The return value is not used; only the recheck below decides whether the alert
            // plays.
            BrandServiceLocator.getInstance().backgroundUtils.hasPermission(XmsBackgroundMIDlet.getVendor(midlet), XmsBackgroundMIDlet.getName(midlet), encoded);
            boolean foregroundRunning = XmsBackgroundMIDlet.isForegroundRunning(midlet);
            if (foregroundRunning) {
                // skip continue
                return;
            }
            setPolling(true);
        }

        playAlert(tone, vibration);
    }

    /**
     * Changes the indicator state
     */

    public static void setPolling(boolean polling) {
        BrandServiceLocator.getInstance().statusIndicator.setStatus(polling);
    }

    /**
     * Plays the notification sound and/or vibrates
     *
     * @param tone      - true if the notification sound should be played
     * @param vibration - true if the device should vibrate
     */
    public final void playAlert(boolean tone, boolean vibration) {
        if (tone) {
            try {
                // Loads /message.mid once. Any exception while creating, realizing or prefetching
                // is logged, and if no player was assigned the tone is skipped for this call.
                if (player == null) {
                    Class clazz = getClass();
                    InputStream stream;
                    stream = clazz.getResourceAsStream("/message.mid");
                    try {
                        player = Manager.createPlayer(stream, "audio/midi");
                        player.realize();
                        player.prefetch();
                    } catch (Exception e) {
                        Logger.logException("NotificationManager", "Error while creating player", e);
                    }

                }
                if (player != null) {
                    player.start();
                }
            } catch (MediaException e) {
                Logger.logException("NotificationManager", "Error while playing sound", e);
                player.close();
                player = null;
            }
        }

        if (vibration) {
            boolean nokiaVibrated = false;
            try {
                // The explicit class lookup makes devices without the Nokia API fail here, inside
                // the try. The Throwable catch then leaves nokiaVibrated false, so they fall
                // through to the standard Display vibration of 800 ms.
                Class.forName("com.nokia.mid.ui.DeviceControl");
                DeviceControl.startVibra(50, 1000);
                nokiaVibrated = true;
            } catch (Throwable t) {
            }
            if (!nokiaVibrated) {
                try {
                    Display display = Display.getDisplay(midlet);
                    display.vibrate(800);
                } catch (Throwable throwable) {

                }
            }
        }

    }
}
