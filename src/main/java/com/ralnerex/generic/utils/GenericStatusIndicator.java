/*
 * Accepts status updates and ignores them, since setStatus has an empty body.
 */
package com.ralnerex.generic.utils;

import com.ralnerex.j2me.util.StatusIndicator;

/**
 * Instance of status indicator.
 */
public class GenericStatusIndicator implements StatusIndicator {

    public final void setStatus(boolean c) {
    }
}
