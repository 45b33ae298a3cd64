package com.ralnerex.j2me.xms;

import java.io.IOException;
import java.io.InputStream;

import app.common.EpnsListener;
import app.util.Logger;
import app.util.Properties;
import persistence.PersistenceHelperFactory;

/**
 * Resolves localized strings from the properties file for the current locale
 *
 */
public final class BgLocalizer {

    private final Properties properties;


    private static BgLocalizer instance;
    private static Class sdkClass;

    public static BgLocalizer getInstance() {
        // Created on the first call. Later calls return the same instance.
        if (instance == null) {
            instance = new BgLocalizer();
        }
        return instance;
    }

    /**
     * Loads the properties file for the current locale
     */
    private BgLocalizer() {
        // Properties is always created, so resolveValue works even when loading fails.
        properties = new Properties();

        // Determine which properties to load based on the current system locale
        String localeFile = resolveLocaleFile();

        InputStream in = null;
        try {
            in = openResource(localeFile + ".properties");
            properties.load(in);
        } catch (IOException e) {
            // A load failure is only logged. resolveValue then falls back to its default for every
            // key missing from properties.
            Logger.logException("BgLocalizer", "Error loading locale file :" + localeFile, e);
        }
    }

    /**
     * Determines the filename of the properties file for the current system locale
     *
     * @return the filename of the properties file for the current system locale
     */
    private static String resolveLocaleFile() {

        String localeFileName = null;
        InputStream in = openResource("bg_locale_files_map.properties");

        try {
            Properties localeFiles = new Properties();
            localeFiles.load(in);
            // The locale string must match a key in the map exactly. Otherwise the "en" entry is
            // used. The result is null if neither key exists or reading fails.
            String locale = System.getProperty("microedition.locale");
            if (locale != null) {
                localeFileName = localeFiles.getProperty(locale);
            }
            if (localeFileName == null) {
                localeFileName = localeFiles.getProperty("en");
            }
        } catch (IOException e) {
            Logger.logError("BgLocalizer", "Error getting locale filename" + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // SKIP
                }
            }
        }
        return localeFileName;
    }

    /**
     * Opens a bundled resource, falling back to the persistence helper.
     */
    private static InputStream openResource(String fileName) {
        String path = '/' + fileName;
        // The class is looked up once and cached. Resources are opened through it with an absolute
        // path.
        if (sdkClass == null) {
            sdkClass = loadClass("com.ralnerex.sdk.ConfigInfo");
        }
        InputStream in = sdkClass.getResourceAsStream(path);
        // The persistence helper gets the name without the leading '/'.
        if (in == null) {
            EpnsListener persistenceHelper = PersistenceHelperFactory.getPersistenceHelper();
            if (persistenceHelper != null) {

                in = persistenceHelper.openInput(fileName);
            }
        }
        return in;
    }

    public final String resolveValue(String key, String defaultValue) {
        // A missing key returns defaultValue.
        String value = properties.getProperty(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked Error from openResource.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
