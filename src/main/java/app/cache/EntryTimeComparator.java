/*
 * Orders cache entries by timestamp, oldest first, returning -1, 0 or 1. Both arguments must be
 * CacheEntry instances, or the casts throw ClassCastException.
 */
package app.cache;

import app.common.EpnsListener;

public final class EntryTimeComparator implements EpnsListener {
    public EntryTimeComparator() {
    }

    public final int compare(Object x, Object y) {
        CacheEntry thisVal = (CacheEntry) x;
        CacheEntry anotherVal = (CacheEntry) y;
        if (thisVal.timestamp < anotherVal.timestamp) {
            return -1;
        }
        if (thisVal.timestamp > anotherVal.timestamp) {
            return 1;
        }
        return 0;
    }

    public EntryTimeComparator(byte b0) {
        this();
    }
}
