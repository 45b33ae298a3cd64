/*
 * A BackgroundUtils that does nothing: permission is always denied, loadWithCallback never calls
 * the listener, refresh is empty, and getIntValues returns a fresh one-element array holding 0.
 */
package com.ralnerex.generic.utils;

import app.common.EpnsListener;

import com.ralnerex.j2me.util.BackgroundUtils;

/**
 * Generic implementation of the BackgroundUtils.
 */
public class GenericBackgroundUtils implements BackgroundUtils {
    public final boolean hasPermission(String userId, String epnsClientId, String epnsAccessToken) {
        return false;
    }

    public final void loadWithCallback(String userId, String epnsClientId, EpnsListener listener) {
    }

    public final void refresh() {
    }

    public final int[] getIntValues(String userId, String epnsClientId) {
        return new int[]{0};
    }
}
