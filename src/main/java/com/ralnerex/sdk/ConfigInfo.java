/*
 * Loads a properties file once, when the class is initialised, and answers static lookups from it
 * as strings or booleans. The file is sought at the classpath root first and then through the
 * persistence helper. If neither yields a stream, or loading fails, the table stays empty and only
 * a log line records it. Loading also sets the logger level from "ralnerex.debuglog.level" and
 * switches logging off at level 7 or higher.
 */
package com.ralnerex.sdk;

import app.common.EpnsListener;
import app.util.Logger;
import app.util.Properties;
import java.io.IOException;
import java.io.InputStream;
import persistence.PersistenceHelperFactory;

public final class ConfigInfo {

    private static final Properties properties = new Properties();

    static {
        String configInfoPropertiesFileName = "config-info.properties";
        // The leading '/' makes the lookup start at the classpath root instead of this class's
        // package.
        InputStream ins = ConfigInfo.class.getResourceAsStream('/' +
                configInfoPropertiesFileName);
        if (ins == null) {
            // try to load it through the persistence helper
            EpnsListener persistenceHelper = PersistenceHelperFactory.getPersistenceHelper();
            if (persistenceHelper != null) {
                ins = persistenceHelper.openInput(configInfoPropertiesFileName);
            }
        }
        if (ins != null) {
            try {
                properties.load(ins);
            } catch (IOException e) {
                Logger.logException("ConfigInfo", "Could not load properties file: '" + configInfoPropertiesFileName + "'.", e);
            } finally {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        } else {
            Logger.logDebug("ConfigInfo", "Could not load properties file: " + "'" + configInfoPropertiesFileName + "'.");
        }
        int defaultLoggingValue = Logger.getLevel();
        try {
            defaultLoggingValue = Integer.parseInt(properties.getProperty("ralnerex.debuglog.level"));
        } catch (Exception ex) {
            // keep the current level
        }
        Logger.setLevel(defaultLoggingValue);
        if (defaultLoggingValue >= 7) {
            Logger.disable();
        }
    }

    private ConfigInfo() { }

    public static String getValue(String key) {
        return properties.getProperty(key);
    }

    public static boolean getBoolean(String key) {
        // Only the exact lowercase text "true" gives true; a missing key, "TRUE" or "yes" all give
        // false.
        return "true".equals(properties.getProperty(key));
    }
}
