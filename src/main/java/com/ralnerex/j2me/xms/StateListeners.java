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

    public final void onRequest(EpnsListener listener) {
        final EpnsListener listenerList = listener;
        synchronized (this.listeners) {
            if (!listeners.contains(listenerList)) {
                this.listeners.addElement(listenerList);
            }
        }
    }

    public final void removeListener(EpnsListener listener) {
        final EpnsListener listenerList = listener;
        synchronized (this.listeners) {
            this.listeners.removeElement(listenerList);
        }
    }

    public final int getState(String key) {
        Integer intObj = null;
        final String property = key;
        synchronized (this.states) {
            intObj = (Integer) this.states.get(property);
        }
        return intObj != null ? intObj.intValue() : -1;
    }

    public final void onLabel(String name) {
        final String stateName = name;
        synchronized (this.states) {
            if (!this.states.containsKey(stateName)) {
                this.states.put(stateName, new Integer(0));
            }
        }
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                EpnsListener listener;
                if ((listener = (EpnsListener) this.listeners.elementAt(i)) != null) {
                    listener.onLabel(stateName);
                }
            }
        }
    }

    public final void onPort(String name, int sequence) {
        final String stateName = name;
        final int state = sequence;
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

    public final void onToken(String userId) {
        final String stateName = userId;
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

    public final void onFailure(String mappedUrl, Exception exception) {
        final String stateName = mappedUrl;
        final Exception pingException = exception;
        Hashtable hashtable = new Hashtable(1);
        hashtable.put("Error", pingException.toString());
        AnalyticsLogger.getInstance().onRecord("MEDIA_DOWNLOAD_ERROR", hashtable);
        synchronized (this.states) {
            this.states.remove(stateName);
        }
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                EpnsListener listener;
                if ((listener = (EpnsListener) this.listeners.elementAt(i)) != null) {
                    listener.onFailure(stateName, pingException);
                }
            }
        }
    }
}
