/*
 * Holds one cached value under a string key, together with a creation timestamp and a size that is
 * computed on first use. Equality, hashing and toString depend only on the key, so two entries
 * with the same key but different values compare equal.
 */
package app.cache;

public final class CacheEntry {
    public final Object value;
    public final String key;
    /**
     * Set to the creation time in milliseconds. It is public and non-final, so other code can
     * change it, and EntryTimeComparator orders entries by it.
     */
    public long timestamp;
    /**
     * -1 means getSize has not computed the size yet.
     */
    private int size = -1;

    public CacheEntry(String key, Object value) {
        this.value = value;
        this.key = key;
        this.timestamp = System.currentTimeMillis();
    }

    public final String toString() {
        return this.key;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CacheEntry cacheEntry = (CacheEntry) obj;
        if (this.key == null) {
            if (cacheEntry.key != null) {
                return false;
            }
        } else if (!this.key.equals(cacheEntry.key)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A null key hashes to 31, and a key whose hashCode is 5 gives 36; this matches equals,
        // since both use only the key.
        return (this.key == null ? 0 : this.key.hashCode()) + 31;
    }

    public CacheEntry(String key, Object value, byte clear) {
        this(key, value);
    }

    // Size is computed once: the length for byte arrays, 1 for any other value, 0 when empty.
    public static int getSize(CacheEntry entry) {
        Object value;
        // The cached size is reused only while the value is non-null; for example, a 12-byte array
        // stores 12 on the first call and returns it after that.
        if ((value = entry.value) != null && entry.size == -1) {
            if (value instanceof byte[]) {
                entry.size = ((byte[]) value).length;
            } else {
                entry.size = 1;
            }
        } else if (value == null) {
            entry.size = 0;
        }
        return entry.size;
    }
}
