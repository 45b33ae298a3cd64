/*
 * Caches images at two levels: decoded images in memory and the raw encoded bytes in a file cache
 * under a subdirectory named by path. getImage checks memory first, then decodes the disk bytes
 * and promotes the result to memory. A decoding failure is logged and the key is evicted from both
 * levels. Every public method synchronizes on the instance.
 */
package app.cache;

import app.util.Logger;
import app.util.MemoryCache;

import cache.FileCache;

import persistence2.FilePersistence;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private MemoryCache memoryCache;
    private FileCache diskCache;

    private ImageCache(String path) {
        this.memoryCache = new MemoryCache();
        this.diskCache = new FileCache(FilePersistence.defaultBasePath() + "ebuddycache/" + path);
    }

    public ImageCache() {
        this("default");
    }

    public final synchronized Image getImage(String key) {

        // Memory hits return without touching the disk.
        Image image = (Image) memoryCache.get(key);
        if (image != null) {
            return image;
        }
        byte[] decodedImage = diskCache.get(key);
        if (decodedImage != null) {
            try {
                image = Image.createImage(decodedImage, 0, decodedImage.length);
                memoryCache.put(key, image);
                return image;
            } catch (Exception e) {
                Logger.logException("ImageCache", "Image decoding error", e);
                // Removing the undecodable bytes stops later lookups from retrying the same failed
                // decode.
                evict(key);
            }
        }
        return null;
    }

    public final synchronized void putImage(String key, byte[] content) {
        // Decoding happens before either store is written, so content that cannot be decoded
        // throws here and is cached nowhere.
        Image image = Image.createImage(content, 0, content.length);
        this.memoryCache.put(key, image);
        diskCache.put(key, content);
    }

    private synchronized void evict(String key) {
        memoryCache.remove(key);
        String hashedKey;
        // Disk removal uses the hashed form of the key and is skipped when hashKey returns null.
        if ((hashedKey = FileCache.hashKey(key)) != null) {
            diskCache.remove(hashedKey);
        }
    }

    public final synchronized boolean isOnDisk(String key) {
        return diskCache.contains(key);
    }

    public final synchronized boolean isInMemory(String key) {
        if (memoryCache.get(key) != null) {
            return true;
        }
        return false;
    }

    public ImageCache(String path, byte clear) {
        this(path);
    }
}
