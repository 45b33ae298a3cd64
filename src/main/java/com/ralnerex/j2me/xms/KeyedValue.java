/*
 * Adds to PingChatControl a single string key whose reads and writes are serialized on a private
 * lock object.
 */
package com.ralnerex.j2me.xms;

import ping.contact.PingChatControl;

public final class KeyedValue extends PingChatControl {
    private String key;
    private final byte[] lock = new byte[0];

    public final String getKey() {
        String value;
        synchronized (this.lock) {
            value = this.key;
        }
        return value;
    }

    /**
     * After the call key always equals candidate, including null; an equal value is simply not
     * reassigned.
     */
    public final void setKey(String candidate) {
        synchronized (this.lock) {
            if (this.key == null || !this.key.equals(candidate)) {
                this.key = candidate;
            }
            return;
        }
    }
}
