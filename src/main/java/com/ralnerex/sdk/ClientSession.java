/*
 * Holds the client's string properties, such as client id and secret, credentials and userId, and
 * persists them as one byte record under storeKey through the persistence helper. The record is a
 * sequence of name and value pairs written with writeUTF, and load reads pairs until the data
 * ends. setProperty marks the session dirty. load saves at once if it had to fill in the client id
 * or secret from configuration; other callers must call save themselves, as Client does after
 * changing credentials.
 */
package com.ralnerex.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.common.EpnsCommunicator;
import persistence.PersistenceHelperFactory;
import app.util.EventLogger;
import app.util.Logger;
import app.util.SecurityUtils;

public final class ClientSession {

    private final String storeKey;

    /**
     * Values are never null, because setProperty removes a key instead of storing null.
     */
    private final Hashtable properties = new Hashtable(9);

    /**
     * Set by every setProperty call, even one that changes nothing, and cleared after a load or a
     * successful save.
     */
    private boolean dirty;

    private final Vector listeners = new Vector(3);

    public ClientSession()
    {
        this("com.ralnerex.sdk.ClientSession.CLIENT_SESSION");
    }

    public ClientSession(final String storeKey)
    {
        this.storeKey = storeKey;
    }

    final void initFromDefaults()
    {
        load("ralnerex.client.id", "ralnerex.client.secret");
    }

    public final void load(final String clientIdName, final String clientSecretName)
    {
        // Existing entries are dropped first, so after a load only the stored pairs and the
        // configured defaults remain.
        properties.clear();
        final byte[] data = PersistenceHelperFactory.getPersistenceHelper().readBytes(storeKey);
        if (data != null)
        {
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bais);

            try
            {
                // The format has no count, so reading stops at EOFException, the normal end; if
                // the record is cut off after a name, that name is left out.
                while (true)
                {
                    final String name = dis.readUTF();
                    final String value = dis.readUTF();
                    properties.put(name, value);
                }
            }
            catch (final EOFException e) {
            }
            catch (final Throwable e)
            {
                // Any other failure is logged, and the pairs read before it are kept.
                Logger.logException("ClientSession", "Error loading ClientSesion properties", e);
                EventLogger.logError("Error loading ClientSesion properties", e.getClass() + " : " +
                                     e.getMessage(), "ClientSession");
            }
            finally
            {
                try
                {
                    bais.close();
                }
                catch (IOException e)
                {
                }
                try
                {
                    dis.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // Cleared after reading so that only the defaulting below can make a save necessary.
        dirty = false;

        // check if we need to load it from application properties
        if (!properties.containsKey("client_id") || !properties.containsKey("client_secret"))
        {
            setProperty("client_id", ConfigInfo.getValue(clientIdName));
            setProperty("client_secret", ConfigInfo.getValue(clientSecretName));
        }

        Logger.logDebug("ClientSession", "Properties loaded: " + properties.size());

        if (dirty)
        {
            save();
        }
    }

    public final void generateCredentials()
    {
        // Each call replaces the key and secret with two new randomBase64(16) values and sets the
        // type to clientgenerated, which is the type Client.login checks.
        setCredentials("clientgenerated", SecurityUtils.randomBase64(16),
                       SecurityUtils.randomBase64(16));
    }

    public final ClientSession setCredentials(final String type, final String key, final String secret)
    {

        if (type == null || key == null || secret == null)
        {
            throw new IllegalArgumentException("User credentials must never be null: type [" + type +
                                               "], key [" + key + " ], secret [ " + secret + "]");
        }
        // Hashtable methods lock this same monitor, so other threads' reads and writes cannot run
        // between these three updates.
        synchronized (this.properties)
        {
            setProperty("Client.credential_type", type);
            setProperty("key", key);
            setProperty("secret", secret);
        }
        return this;
    }

    public final void save()
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            final Enumeration keys = properties.keys();
            String key;
            while (keys.hasMoreElements())
            {
                key = (String) keys.nextElement();

                // writeUTF throws UTFDataFormatException for strings longer than 65535 encoded
                // bytes; that failure is logged below, and nothing is written.
                final String value = (String) properties.get(key);
                dos.writeUTF(key);
                dos.writeUTF(value);
            }

            dos.flush();
            final byte[] data = baos.toByteArray();

            PersistenceHelperFactory.getPersistenceHelper().writeBytes(storeKey, data);

            // Reached only after the helper has accepted the data, so a failed save leaves the
            // session dirty.
            dirty = false;
        }
        catch (final Throwable e)
        {
            Logger.logException("ClientSession", "Error persisting ClientSesion properties", e);
            EventLogger.logError("Error persisting ClientSesion properties", e.getClass() + " : " +
                                 e.getMessage(), "ClientSession");
        }
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                }
            }
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }


    public final String getNamespacedProperty(final String namespace, final String property)
    {
        // For namespace chat and property alias the key is chat:alias; a null namespace uses the
        // bare name.
        final String fullName = namespace == null ? property : namespace + ":" + property;
        return getProperty(fullName);
    }

    public final String getProperty(final String property)
    {
        return (String) properties.get(property);
    }


    public final ClientSession setProperty(final String property, final String value)
    {
        Logger.logDebug("ClientSession", "Updating property - " + property);

        this.dirty = true;

        // Null removes the key; listeners are notified only when something actually changed,
        // either a removal or a different value.
        if (value == null)
        {
            if (properties.containsKey(property))
            {
                properties.remove(property);
                notifyListeners();
            }
        }
        else if (!value.equals(properties.get(property)))
        {
            properties.put(property, value);
            notifyListeners();
        }
        return this;
    }

    private void notifyListeners()
    {
        final Vector list;
        synchronized (listeners)
        {
            list = EpnsCommunicator.copyVector(listeners);
        }
        final Enumeration elements = list.elements();
        while (elements.hasMoreElements())
        {
            elements.nextElement();
        }
    }
}
