package com.ralnerex.generic.utils;

import com.ralnerex.j2me.util.AnalyticsDataProvider;

public class GenericAnalyticsDataProvider implements AnalyticsDataProvider {
    public final String getAppId() {
        return "generic";
    }

    public final String getAppVersion() {
        return "1";
    }

    public final String getClientName() {
        return "generic";
    }

    public final String getPlatformName() {
        return "generic";
    }

    public final String getBuildVersion() {
        return "1";
    }

    public final String getDistribution() {
        return "download";
    }

    public final String getUserId() {
        return null;
    }

    public final String getSessionId() {
        return null;
    }

    public final String getExtra() {
        return null;
    }
}
