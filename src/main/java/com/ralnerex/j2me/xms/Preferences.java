/*
 * Loads one shared Properties store during class initialization and answers boolean lookups from
 * it. User preferences read through the persistence helper under xms-j2me.preferences take
 * priority. Only when no bytes are stored is the bundled resource /xms-j2me.default.preferences
 * read, through a class loaded by name.
 */
package com.ralnerex.j2me.xms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.util.Logger;
import app.util.Properties;
import persistence.PersistenceHelperFactory;

public final class Preferences {
    private static Properties store = new Properties();
    private static Class ownerClass;

    static {
        boolean success = false;
        success = loadUserPreferences();
        if (!success) {
            Class loadClass = ownerClass == null ? (ownerClass = loadClass("com.ralnerex.sdk.ConfigInfo")) : ownerClass;
            InputStream is = loadClass.getResourceAsStream("/xms-j2me.default.preferences");
            // A missing resource leaves the store empty, so every flag reads as false.
            if (is != null) {
                try {
                    store.load(new InputStreamReader(is));
                } catch (IOException e) {
                    Logger.logError("J2MEPreferences", "Error loading default properties: " + e);
                }
            }
        }
    }

    private static boolean loadUserPreferences() {
        byte[] bytes = null;
        bytes = PersistenceHelperFactory.getPersistenceHelper().readBytes("xms-j2me.preferences");
        if (bytes != null) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            try {
                store.load(inputStream);
            } catch (IOException ioe) {
                Logger.logError("J2MEPreferences", "Error loading properties from file: " + ioe);
            }
        }
        // The presence of the bytes decides the result, not a successful parse, so an unreadable
        // user file still suppresses the defaults.
        return bytes != null;
    }

    /**
     * The comparison ignores case: "TRUE" gives true, while "yes", any other text or a missing key
     * gives false.
     */
    public static boolean getBoolean(final String key) {
        String property = store.getProperty(key);
        if (property != null) {
            property = property.toLowerCase();
        }
        return "true".equals(property);
    }

    private static Class loadClass(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException cnfe) {
            // A missing class therefore surfaces as an Error during static initialization.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
