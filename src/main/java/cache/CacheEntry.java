/*
 * Holds an immutable pair of a file name and its last-modified time, which the cache sorts when it
 * evicts files. Equality and hash both cover the two fields, so entries with the same name but
 * different times are distinct.
 */
package cache;

final class CacheEntry {
    
    final private String name;
    
    final private long lastModified;
    
    CacheEntry(String name, long lastModified) {
        this.name = name;
        this.lastModified = lastModified;
    }
    
    public synchronized String getName() {
        return name;
    }
    
    public synchronized long getLastModified() {
        return lastModified;
    }
    
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit time into an int by XORing its upper and lower halves, e.g. 0x100000002
        // gives 1 ^ 2 = 3.
        result = prime * result + (int) (lastModified ^ (lastModified >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CacheEntry other = (CacheEntry) obj;
        if (lastModified != other.lastModified) {
            return false;
        }
        // A null name only equals another null name.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

}
