/*
 * Passes background-MIDlet requests straight to BGUtils: hasPermission returns launchIEMIDlet's
 * result, and loadWithCallback registers a LifecycleListenerAdapter so lifecycle events reach the
 * given EpnsListener. refresh marks this MIDlet resident, and getIntValues returns
 * getRunningMIDlets' array.
 */
package com.ralnerex.nokia.utils;

import app.common.EpnsListener;

import com.ralnerex.j2me.util.BackgroundUtils;
import com.nokia.mid.s40.bg.BGUtils;

public class NokiaBackgroundUtils implements BackgroundUtils {

    public boolean hasPermission(String midletName, String className, String permission) {
        return BGUtils.launchIEMIDlet(midletName, className, 1, permission, null);
    }

    public void loadWithCallback(String midletName, String className, EpnsListener listener) {
        BGUtils.setIESuiteLifecycleListener(midletName, className, new LifecycleListenerAdapter(listener));
    }

    public void refresh() {
        // kept resident
        BGUtils.setBGMIDletResident(true);
    }

    public int[] getIntValues(String midletName, String className) {
        return BGUtils.getRunningMIDlets(midletName, className);
    }
}
