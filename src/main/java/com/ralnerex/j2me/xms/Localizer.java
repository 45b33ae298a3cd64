/*
 * Resolves a key through the shared Strings instance and passes defVal on as getString's second
 * argument; it keeps no state.
 */
package com.ralnerex.j2me.xms;

import app.common.EpnsListener;
import resources.Strings;

/**
 * Resolves values through {@link Strings}.
 */
public final class Localizer implements EpnsListener {
    public final String resolveValue(String key, String defVal) {
        Strings instance = Strings.getInstance();
        return instance.getString(key, defVal);
    }
}
