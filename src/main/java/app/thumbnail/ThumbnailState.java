/*
 * An enumeration-style constant with one instance, THUMBNAIL_DOWNLOADED. Both getName2 and
 * toString return its name. The private constructor runs only from the static block.
 */
package app.thumbnail;

import app.common.EpnsListener;

public final class ThumbnailState implements EpnsListener {
    public static final ThumbnailState THUMBNAIL_DOWNLOADED;
    /**
     * Counts the constructed instances; the static block creates one.
     */
    private static int instanceCount = 0;
    private final String name;

    static {
        ThumbnailState[] thumbnailStates = new ThumbnailState[1];
        THUMBNAIL_DOWNLOADED = new ThumbnailState("THUMBNAIL_DOWNLOADED");
        thumbnailStates[0] = THUMBNAIL_DOWNLOADED;
    }

    private ThumbnailState(String name) {
        instanceCount++;
        this.name = name;
    }

    public final String getName2() {
        return this.name;
    }

    public final String toString() {
        return this.name;
    }
}
