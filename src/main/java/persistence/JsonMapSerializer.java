/*
 * Converts a list of Buddy contacts to and from a JSON byte array. serialize writes an object
 * holding a version "v", taken from ContactMapper.fieldsHash, and an "elements" array with one
 * object per contact, filled by storeFields over three field sets. deserialize reverses this with
 * applyFields over the same sets in the same order. A stored version that differs from the current
 * hash makes deserialize drop the data, so changing the mapped fields invalidates earlier output.
 * Null or empty input yields null in both directions.
 */
package persistence;

import app.util.Logger;

import app.contact.ContactMapper;
import app.util.EncodingUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;

import chat.ContactProperty;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.ClientProperty;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class JsonMapSerializer {

    public static byte[] serialize(Vector elements) {
        if (elements == null || elements.size() == 0) {
            return null;
        } else {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            OutputStreamWriter osw;

            try {
                // prefer UTF-8, fall back to the default encoding
                osw = new OutputStreamWriter(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The fallback writer uses the platform default charset, so the bytes may then not
                // be UTF-8.
                osw = new OutputStreamWriter(data);
            }

            try {
                JSONWriter writer = new JSONWriter(osw);
                // The version is stored as the string form of the fields hash, and deserialize
                // compares it against String.valueOf of the current hash.
                writer.object();
                // add the version
                writer.key("v").value(String.valueOf(ContactMapper.fieldsHash()));

                writer.key("elements");
                writer.array();
                Enumeration loopContacts = elements.elements();

                while (loopContacts.hasMoreElements()) {
                    Buddy contact = (Buddy) loopContacts.nextElement();
                    // A fresh table for each contact; 6 is only the initial capacity, and the
                    // table grows as the three storeFields calls add entries.
                    Hashtable fields = new Hashtable(6);

                    // deserialize applies the same three field sets in the same order.
                    ContactMapper.storeFields(contact, fields, ContactProperty.VALUES);
                    ContactMapper.storeFields(contact, fields, BuddyField.allFields);
                    ContactMapper.storeFields(contact, fields, ClientProperty.allProperties);

                    writer.object();
                    // Hashtable key order is unspecified, so key order inside each JSON object can
                    // vary; the reader looks keys up by name.
                    Enumeration keys = fields.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        writer.key(key).value(fields.get(key));
                    }
                    writer.endObject();
                }

                writer.endArray(); // elements
                writer.endObject();

                // Closing flushes the buffered characters into the byte stream; without it
                // toByteArray could miss output.
                osw.close();

                return data.toByteArray();

            } catch (Exception e) {
                // Any failure surfaces as an unchecked RuntimeException whose message includes the
                // cause's toString.
                throw new RuntimeException("Problem generating JSON " + e.toString());
            }
        }
    }

    public static Vector deserialize(byte[] fileData) {
        if (fileData == null || fileData.length == 0) {
            return null;
        }

        String json = EncodingUtil.bytesToString(fileData);

        try {
            JSONTokener reader = new JSONTokener(json);
            // The cast requires the top-level value to be an object; anything else throws, is
            // caught below and yields null.
            JSONObject jo = (JSONObject) reader.nextValue();

            // For example, data written when the hash was 12 and read when it is 13 is logged as
            // outdated and returns null.
            if (!String.valueOf(ContactMapper.fieldsHash()).equals(jo.getString("v"))) {
                Logger.logInfo("JSONMapSerializer", "Cached file is outdated.");
                return null;
            }
            
            JSONArray ja = jo.getJSONArray("elements");

            Vector contacts = new Vector(ja.length());
            Buddy contact = null;
            // One table is reused for every element and cleared at the end of each pass, so one
            // contact's fields never carry over into the next.
            Hashtable fields = new Hashtable();
            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);
                Enumeration en = Collections.enumeration(jo.keySet());
                while (en.hasMoreElements()) {
                    String key = (String) en.nextElement();
                    // Values are read back as strings, which is why the suggested flag below is
                    // matched against the text "true".
                    fields.put(key, jo.getString(key));
                }

                // The suggested flag is needed at construction, so it is read before the other
                // fields are applied; a missing key gives false.
                contact = new Buddy("true".equals(fields.get(BuddyField.suggested.getName2())));

                ContactMapper.applyFields(contact, fields, ContactProperty.VALUES);
                ContactMapper.applyFields(contact, fields, BuddyField.allFields);
                ContactMapper.applyFields(contact, fields, ClientProperty.allProperties);

                contacts.addElement(contact);
                fields.clear();
            }

            return contacts;

        } catch (Exception e) {
            // A parse or mapping error returns null, the same result as outdated or empty input,
            // so callers cannot tell these cases apart.
            Logger.logException("JSONMapSerializer", "Could not deserialize json", e);
            return null;
        }
    }
}
