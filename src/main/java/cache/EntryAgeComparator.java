/*
 * Orders cache entries by last-modified time with newer entries first, e.g. times 5 and 9 compare
 * as 1.
 */
package cache;

import app.common.EpnsListener;

final class EntryAgeComparator implements EpnsListener {
    
    public int compare(Object arg0, Object arg1) {
        CacheEntry entry1 = (CacheEntry) arg0;
        CacheEntry entry2 = (CacheEntry) arg1;
        if (entry1.getLastModified() == entry2.getLastModified()) {
            return 0;
        }
        return entry2.getLastModified() > entry1.getLastModified() ? 1 : -1;
    }
    
}
