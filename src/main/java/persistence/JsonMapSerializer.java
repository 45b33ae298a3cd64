package persistence;

import app.util.Logger;

import app.contact.ContactMapper;
import app.util.EncodingUtil;

import bg.a_2;
import bg.c_2;
import bg.f_2;
import bg.g_2;

import chat.ContactProperty;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.ClientProperty;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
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
                osw = new OutputStreamWriter(data);
            }

            try {
                g_2 writer = new g_2(osw);
                writer.d();
                // add the version
                writer.a("v").a((Object) String.valueOf(ContactMapper.fieldsHash()));

                writer.a("elements");
                writer.a();
                Enumeration loopContacts = elements.elements();

                while (loopContacts.hasMoreElements()) {
                    Buddy contact = (Buddy) loopContacts.nextElement();
                    Hashtable fields = new Hashtable(6);

                    ContactMapper.storeFields(contact, fields, ContactProperty.VALUES);
                    ContactMapper.storeFields(contact, fields, BuddyField.allFields);
                    ContactMapper.storeFields(contact, fields, ClientProperty.allProperties);

                    writer.d();
                    Enumeration keys = fields.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        writer.a(key).a(fields.get(key));
                    }
                    writer.c();
                }

                writer.b(); // elements
                writer.c();

                osw.close();

                return data.toByteArray();

            } catch (Exception e) {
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
            f_2 reader = new f_2(json);
            c_2 jo = (c_2) reader.a_5();

            if (!String.valueOf(ContactMapper.fieldsHash()).equals(jo.a_6("v"))) {
                Logger.logInfo("JSONMapSerializer", "Cached file is outdated.");
                return null;
            }
            
            a_2 ja = jo.a_4("elements");

            Vector contacts = new Vector(ja.a.size());
            Buddy contact = null;
            Hashtable fields = new Hashtable();
            for (int i = 0; i < ja.a.size(); i++) {
                jo = ja.a_4(i);
                Enumeration en = jo.a();
                while (en.hasMoreElements()) {
                    String key = (String) en.nextElement();
                    fields.put(key, jo.a_6(key));
                }

                contact = new Buddy("true".equals(fields.get(BuddyField.SUGGESTED)));

                ContactMapper.applyFields(contact, fields, ContactProperty.VALUES);
                ContactMapper.applyFields(contact, fields, BuddyField.allFields);
                ContactMapper.applyFields(contact, fields, ClientProperty.allProperties);

                contacts.addElement(contact);
                fields.clear();
            }

            return contacts;

        } catch (Exception e) {
            Logger.logException("JSONMapSerializer", "Could not deserialize json", e);
            return null;
        }
    }
}
