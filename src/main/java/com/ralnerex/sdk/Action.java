/*
 * Represents one outgoing request: a type plus a table of string parameters that also holds the
 * type name under e_action and a generated callback id under e_cid. Callers build an Action
 * through Sdk.createAction or the constructor, add values with onNamedValue, and can attach a
 * listener with onRequest. Client.sendAction then hands it to the connection, and write serializes
 * the table. The urgent, timestamp and done flags sit behind synchronized accessors.
 */
package com.ralnerex.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import app.common.EpnsListener;
import app.util.EncodingUtil;
import app.util.SecurityUtils;

public final class Action {

    private final String cid;

    private final Hashtable parameters;

    private final ActionType type;

    private EpnsListener listener;

    private boolean urgent;

    /**
     * Zero until setTimestamp is called.
     */
    private long timestamp = 0;

    private boolean done = false;

    /**
     * Shared by all actions; each call to newCallbackId reads the current value and then
     * increments it.
     */
    private static long counter = 0;

    /**
     * Creates a new unique callback id.
     */
    public static final String newCallbackId(){
        // The first call yields the random token followed by -0, the next by -1, and so on.
        return SecurityUtils.randomToken() + "-" + (counter++);
    }

    public Action(final ActionType paramType, final Hashtable paramParameters)
    {
        this(paramType, paramParameters, (byte) 0);
    }

    private Action(final ActionType paramType,
                   final Hashtable paramParameters,
                   final byte marker)
    {
        if (paramType == null)
        {
            throw new IllegalArgumentException("type cannot be null");
        }

        // The caller's table is kept, not copied, so the two entries added below also appear in
        // it.
        parameters = (paramParameters != null ? paramParameters : new Hashtable());
        type = paramType;
        cid = newCallbackId();
        urgent = false;

        // Putting the type and id in the table makes them part of the form that write produces.
        parameters.put("e_action", type.getName());
        parameters.put("e_cid", cid);
    }

    public final boolean hasRequiredParameters()
    {
        // Returns true only when every name the type lists is a key here; a table with extra keys
        // still passes.
        final Enumeration param = type.getRequiredParams();

        while (param.hasMoreElements())
        {
            final String name = (String) param.nextElement();
            if (!parameters.containsKey(name)) return false;
        }
        return true;
    }

    public final synchronized ActionType getType()
    {
        return type;
    }

    public final synchronized String getTypeName()
    {
        return type.getName();
    }

    public final synchronized void markUrgent()
    {
        urgent = true;
    }

    public final synchronized boolean isUrgent() {
        return urgent;
    }

    public final synchronized String getKey()
    {
        return cid;
    }

    public final String onStatus(final String name)
    {
        return (String) parameters.get(name);
    }

    public final void onNamedValue(final String name, final String value)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (value == null)
        {
            throw new IllegalArgumentException("value cannot be null (name=" + name + ")");
        }
        // e_action is refused so the serialized type always matches the type field; any other name
        // is stored, or overwritten if it is already present.
        if ("e_action".equals(name))
        {
            throw new IllegalArgumentException("not allowed to change the type of the action");
        }
        parameters.put(name, value);
    }

    public final synchronized EpnsListener getRegistry()
    {
        return listener;
    }

    /**
     * getRegistry returns the listener stored here; ReconnectThread uses this to attach a
     * ReconnectListener to a ping.
     */
    public final synchronized void onRequest(final EpnsListener paramListener)
    {
        this.listener = paramListener;
    }

    public final void write(final OutputStream paramOutputStream)
            throws IOException
    {
        final StringBuffer encodedData = new StringBuffer();
        final Enumeration keys = parameters.keys();
        while (keys.hasMoreElements())
        {
            final String key = (String) keys.nextElement();
            // String.valueOf turns non-string values into text before encoding.
            final String value = String.valueOf(parameters.get(key));
            // Only values are URL-encoded, so a ping action's output contains e_action=ping;
            // entries come in Hashtable enumeration order, not insertion order.
            encodedData.append(key + "=" + EncodingUtil.urlEncode(value) + ";");
        }
        paramOutputStream.write(EncodingUtil.stringToBytes(encodedData.toString()));
    }

    public final String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("Action[").append(type.getName()).append("] Parameters: ");
        final Enumeration elements = parameters.keys();
        while (elements.hasMoreElements())
        {
            final Object element = elements.nextElement();
            buffer.append(element).append(": ").append(parameters.get(element)).append("; ");
        }
        return buffer.toString();
    }

    public final synchronized void setTimestamp(final long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final synchronized long getTimestamp()
    {
        return timestamp;
    }

    public final synchronized void markDone()
    {
        done = true;
    }

    public final synchronized boolean isDone()
    {
        return done;
    }
}
