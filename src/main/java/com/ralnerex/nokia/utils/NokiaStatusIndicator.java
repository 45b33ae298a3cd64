/*
 * Shows an app status indicator while online. The first setStatus(true) loads the icon, creates
 * the indicator and appends it, and every true call activates it. setStatus(false) shuts down the
 * indicator manager and drops the indicator, so the next true call builds a new one.
 */
package com.ralnerex.nokia.utils;

import app.util.Logger;

import com.ralnerex.j2me.util.StatusIndicator;
import com.nokia.mid.ui.lcdui.Indicator;
import com.nokia.mid.ui.lcdui.IndicatorManager;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class NokiaStatusIndicator implements StatusIndicator {

    private Indicator indicator;

    public void setStatus(boolean online) {
        if (online) {
            if (indicator == null) {
                Image image = null;
                try {
                    image = Image.createImage("/statusindicator.png");
                } catch (IOException ioe) {
                    // If the icon fails to load, the indicator is still created, with a null
                    // image.
                    Logger.logError("StatusIndicator", "Error loading status indicator icon");
                }
                indicator = new Indicator(0, image);
                IndicatorManager.getIndicatorManager().appendIndicator(indicator, false);
            }
            indicator.setActive(true);
        } else {
            if (indicator != null) {
                IndicatorManager.getIndicatorManager().shutdownIndicatorManager();
                indicator = null;
            }
        }
    }

}
