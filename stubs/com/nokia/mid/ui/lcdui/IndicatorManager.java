package com.nokia.mid.ui.lcdui;

import java.util.Vector;

/**
 * Stand-in for the Nokia status-bar indicator manager (com.nokia.mid.ui.lcdui.IndicatorManager): keeps the
 * indicators appended to it until it is shut down.
 */
public class IndicatorManager {
    private static IndicatorManager instance;
    private final Vector indicators = new Vector();

    public static synchronized IndicatorManager getIndicatorManager() {
        if (instance == null) {
            instance = new IndicatorManager();
        }
        return instance;
    }

    /** Returns the indicator's index; the flag has no effect here. */
    public int appendIndicator(Indicator indicator, boolean flag) {
        indicators.addElement(indicator);
        return indicators.size() - 1;
    }

    public void shutdownIndicatorManager() {
        indicators.removeAllElements();
        instance = null;
    }
}
