/*
 * Holds one download's integer state behind synchronized accessors, shared by download threads and
 * callers.
 */
package com.ralnerex.j2me.xms;

public final class DownloadStatus {
    private int state;

    final synchronized int getState() {
        return this.state;
    }

    final synchronized void setState(final int state) {
        this.state = state;
    }

    final synchronized void touch() {
    }
}
