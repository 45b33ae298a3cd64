/*
 * Adapts suite lifecycle events to an EpnsListener: event types 0 and 1 are forwarded as
 * onProgress(0) and onProgress(1), and every other event type is ignored, along with the suite
 * name, class name and suite id.
 */
package com.ralnerex.nokia.utils;

import app.common.EpnsListener;

import com.nokia.mid.s40.bg.IESuiteLifecycleListener;

final class LifecycleListenerAdapter implements IESuiteLifecycleListener {

    private final EpnsListener listener;

    LifecycleListenerAdapter(EpnsListener listener) {
        this.listener = listener;
    }

    public void notifyMIDletLifecycleEvent(int eventType, String midletSuiteName, String className, int suitId) {
        switch (eventType) {
            case 0:
                listener.onProgress(0);
                break;
            case 1:
                listener.onProgress(1);
                break;
            default:
                break;
        }
    }
}
