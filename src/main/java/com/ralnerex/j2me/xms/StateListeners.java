/*
 * Tracks named states as integers and forwards each state event to every registered listener. Each
 * event method first updates the states table under its own lock, then calls the same method on
 * each listener, so listeners see the updated value. onLabel registers a state at 0 and onPort
 * sets a value. onToken and onFailure remove the state, and onFailure also reports the error to
 * AnalyticsLogger.
 */
package com.ralnerex.j2me.xms;

import java.util.Hashtable;
import java.util.Vector;

import app.common.EpnsListener;
import logging.AnalyticsLogger;

/**
 * State change multiplexer.
 */
public final class StateListeners implements EpnsListener {
    private final Vector listeners;
    private final Hashtable states = new Hashtable();

    public StateListeners() {
        this.listeners = new Vector();
    }

    /**
     * Registers a listener once; registering an equal object again is ignored.
     */
    public final void onRequest(EpnsListener listener) {
        synchronized (this.listeners) {
            if (!listeners.contains(listener)) {
                this.listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(EpnsListener listener) {
        synchronized (this.listeners) {
            this.listeners.removeElement(listener);
        }
    }

    /**
     * Returns -1 for names never labelled or already removed. For example, onLabel("x") then
     * getState("x") gives 0, onPort("x", 3) gives 3, and after onToken("x") it gives -1.
     */
    public final int getState(String key) {
        Integer intObj = null;
        synchronized (this.states) {
            intObj = (Integer) this.states.get(key);
        }
        return intObj != null ? intObj.intValue() : -1;
    }

    public final void onLabel(String stateName) {
        synchronized (this.states) {
            // An existing value is kept, so a repeated onLabel does not reset a state set by
            // onPort.
            if (!this.states.containsKey(stateName)) {
                this.states.put(stateName, new Integer(0));
            }
        }
        // Listeners are called with the listeners lock held, so registration from other threads
        // waits until dispatch ends.
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                EpnsListener listener;
                if ((listener = (EpnsListener) this.listeners.elementAt(i)) != null) {
                    listener.onLabel(stateName);
                }
            }
        }
    }

    public final void onPort(String stateName, int state) {
        synchronized (this.states) {
            this.states.put(stateName, new Integer(state));
        }
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                EpnsListener listener;
                if ((listener = (EpnsListener) this.listeners.elementAt(i)) != null) {
                    listener.onPort(stateName, state);
                }
            }
        }
    }

    public final void onToken(String stateName) {
        synchronized (this.states) {
            this.states.remove(stateName);
        }
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                EpnsListener listener;
                if ((listener = (EpnsListener) this.listeners.elementAt(i)) != null) {
                    listener.onToken(stateName);
                }
            }
        }
    }

    /**
     * exception must be non-null, because its toString is recorded before the state is touched.
     */
    public final void onFailure(String stateName, Exception exception) {
        Hashtable hashtable = new Hashtable(1);
        hashtable.put("Error", exception.toString());
        AnalyticsLogger.getInstance().onRecord("MEDIA_DOWNLOAD_ERROR", hashtable);
        synchronized (this.states) {
            this.states.remove(stateName);
        }
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                EpnsListener listener;
                if ((listener = (EpnsListener) this.listeners.elementAt(i)) != null) {
                    listener.onFailure(stateName, exception);
                }
            }
        }
    }
}
