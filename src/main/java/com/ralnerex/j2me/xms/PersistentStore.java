/*
 * Keeps a string-keyed map of settings and persists it as JSON bytes under one key in an
 * EpnsListener storage. The constructor reads any saved bytes and parses them into the map. The
 * typed getters and setters work only on the in-memory map, and nothing reaches storage until save
 * is called. The saved form is {"store":[{"k":v},...]}, with one single-key object per entry.
 */
package com.ralnerex.j2me.xms;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import app.common.EpnsListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;
import app.util.EncodingUtil;
import app.util.Logger;

public class PersistentStore {

    private final String key;
    /**
     * Package-visible map of loaded and set values; Hashtable rejects null keys and values, so
     * putString with a null value throws.
     */
    final Hashtable values = new Hashtable();
    
    private EpnsListener storage;

    public PersistentStore(String key, EpnsListener storage) {
        this.key = key;
        this.storage = storage;
        String serializedState = null;
        byte[] bytes = this.storage.readBytes(this.key);
        if (bytes != null) {
            serializedState = EncodingUtil.bytesToString(bytes);
        }
        if (serializedState != null) {
            loadValues(serializedState);
        }
    }

    private void loadValues(String content) {
        try {
            JSONTokener parser = new JSONTokener(content);
            // Each object in the store array may hold several keys, and all are merged into
            // values; a key seen again overwrites the earlier one. On a parse error, whatever was
            // merged so far stays in the map and the error is logged.
            JSONObject parse = (JSONObject) parser.nextValue();
            JSONArray array = parse.getJSONArray("store");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    values.put(key, jsonObject.get(key));
                }
            }
        } catch (JSONException e) {
            Logger.logException("Persistency", "Parsing Reg stored valuesForSaving", e);
        }
    }

    protected final void save() {
        byte[] bytes = serialize();
        storage.writeBytes(key, bytes);
    }

    private byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw;
        try {
            osw = new OutputStreamWriter(baos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default encoding if UTF-8 is unsupported.
            osw = new OutputStreamWriter(baos);
        }
        try {
            JSONWriter jw;
            jw = new JSONWriter(osw);
            jw.object();
            jw.key("store");
            jw.array();
            // Entries are written in Hashtable enumeration order, which is not the order they were
            // put.
            Enumeration keys = values.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                jw.object();
                jw.key(key).value(values.get(key));
                jw.endObject();
            }
            jw.endArray();
            jw.endObject();
            // Closing flushes the writer's buffer into baos; without it the returned bytes could
            // lack the tail of the JSON.
            osw.close();
        } catch (Exception e) {
            Logger.logException("Persistency", "Error generating JSON", e);
        }
        return baos.toByteArray();
    }

    protected final void putBoolean(String key, boolean value) {
        values.put(key, String.valueOf(value));
    }

    protected final boolean getBoolean(String key) {
        Object ret = values.get(key);
        if (ret == null) {
            return false;
        }
        // Only the exact string "true" reads as true; putBoolean stores either "true" or "false".
        return "true".equals(ret);

    }

    protected final int getInt(String key) {
        // -1 covers both a missing key and an unparsable value, e.g. "12" gives 12 while "abc"
        // gives -1.
        int result = -1;
        Object ret = values.get(key);
        if (ret != null) {
            try {
                result = Integer.parseInt((String) ret);
            } catch (NumberFormatException ignore) {
            }
        }
        return result;
    }

    protected final String getString(String key) {
        return (String) values.get(key);
    }

    protected final String putString(String key, String value) {
        // Returns the value previously stored under the key, or null if there was none.
        return (String) values.put(key, value);
    }
}
