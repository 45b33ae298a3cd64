/*
 * Supplies fixed analytics values for a generic device: "generic" for manufacturer, platform type
 * and platform name, "1" for platform version and network code, "download" as the channel, and
 * null for IMEI, country code and referrer.
 */
package com.ralnerex.generic.utils;

import com.ralnerex.j2me.util.AnalyticsDataProvider;

public class GenericAnalyticsDataProvider implements AnalyticsDataProvider {
    public final String getManufacturer() {
        return "generic";
    }

    public final String getPlatformVersion() {
        return "1";
    }

    public final String getPlatformType() {
        return "generic";
    }

    public final String getPlatformName() {
        return "generic";
    }

    public final String getMobileNetworkCode() {
        return "1";
    }

    public final String getChannel() {
        return "download";
    }

    public final String getImei() {
        return null;
    }

    public final String getMobileCountryCode() {
        return null;
    }

    public final String getReferrer() {
        return null;
    }
}
