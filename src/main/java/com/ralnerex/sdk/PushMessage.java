/*
 * Holds one message: a numeric type, a push flag, a string parameter table written through
 * putParameter, and an extras table that only the static getExtras exposes for writing.
 */
package com.ralnerex.sdk;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PushMessage {

    public final int type;
    public final boolean push;
    private Hashtable extras;

    public PushMessage(int type, boolean push) {
        this.type = type;
        this.push = push;
        extras = new Hashtable();
        parameters = new Hashtable();
    }

    public final int getType() {
        return type;
    }
    public final Hashtable parameters;

    public final void putParameter(String name, String value) {
        parameters.put(name, value);
    }

    public final String getParameter(String name) {
        return (String)parameters.get(name);
    }

    public final String getExtra(String name) {
        return (String)extras.get(name);
    }

    public final String getCid() {
        return (String)parameters.get("cid");
    }

    /**
     * With push set, type 5 and one parameter cid=7 this gives "PushMessage[5]) Parameters:cid: 7;
     * "; entry order follows the Hashtable's enumeration.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (push)
            sb.append("Push");
        sb.append("Message[").append(type);
        sb.append("]) Parameters:");
        Enumeration en = parameters.keys();
        for (; en.hasMoreElements();) {
            Object key = en.nextElement();
            sb.append(key).append(": ").append(parameters.get(key)).append("; ");
        }
        return sb.toString();
    }

    /**
     * Returns the message's own table, not a copy, so entries a caller puts there are what
     * getExtra later reads.
     */
    public static Hashtable getExtras(PushMessage message) {
        return message.extras;
    }
}
