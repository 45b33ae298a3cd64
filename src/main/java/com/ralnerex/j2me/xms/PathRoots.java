/*
 * Builds the ordered list of directories searched for media. The memory card's IMAGES/XMS/ folder
 * comes first, when a card directory is reported, followed by the photos directory's XMS/ folder.
 * The photos root is fixed at construction. The card path is checked on every getRoots call, and
 * the array is rebuilt only when that path changes.
 */
package com.ralnerex.j2me.xms;

import java.util.Vector;

import app.common.EpnsCommunicator;

/**
 * Handles media location info, caching the computed roots.
 */
final class PathRoots {
    private final String photosRootPath;
    private String[] roots;
    private String lastMemoryRootPath;

    PathRoots() {
        String imagesRoot = null;
        if ((imagesRoot = getPhotosDir()) != null) {
            imagesRoot = imagesRoot + "XMS/";
        }
        this.photosRootPath = imagesRoot;
        refreshRoots();
    }

    /**
     * Returns the cached array itself, so all callers share one instance until a card change
     * replaces it. When neither directory is available the array is empty.
     */
    final String[] getRoots() {
        refreshRoots();
        return roots;
    }

    private void refreshRoots() {
        String memoryRootPath = null;
        if ((memoryRootPath = EpnsCommunicator.getMemoryCardDir()) != null) {
            memoryRootPath += "IMAGES/XMS/";
        }
        if (this.roots != null) {
            // The cached roots still apply when both paths are null or both are equal strings; a
            // card appearing, vanishing or moving forces a rebuild.
            if (this.lastMemoryRootPath == memoryRootPath ? true : this.lastMemoryRootPath != null && memoryRootPath != null ? this.lastMemoryRootPath.equals(memoryRootPath) : false) {
                return;
            }
        }
        Vector list = new Vector(2);
        if (memoryRootPath != null) {
            list.addElement(memoryRootPath);
        }
        if (this.photosRootPath != null) {
            list.addElement(this.photosRootPath);
        }
        this.roots = new String[list.size()];
        for (int i = 0; i < this.roots.length; i++) {
            this.roots[i] = (String) list.elementAt(i);
        }
        this.lastMemoryRootPath = memoryRootPath;
    }

    static String getPhotosDir() {
        return EpnsCommunicator.withTrailingSlash(System.getProperty("fileconn.dir.photos"));
    }
}
