/*
 * Push configuration whose start, stop and release do nothing, so no push connection is ever set
 * up.
 */
package com.ralnerex.generic.utils;

import com.ralnerex.j2me.util.PushConfiguration;

/**
 * Generic implementation of the PushConfiguration.
 */
public class GenericPushConfiguration extends PushConfiguration {
    public final void start() {
    }

    public final void stop() {
    }

    public final void release() {
    }
}
