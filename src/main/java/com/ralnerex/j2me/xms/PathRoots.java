package com.ralnerex.j2me.xms;

import java.util.Vector;

import app.common.EpnsCommunicator;

/**
 * Handles media location info, caching the computed roots.
 */
final class PathRoots {
    private final String rootPath;
    private String[] roots;
    private String lastRootPath;

    PathRoots() {
        String imagesRoot = null;
        if ((imagesRoot = getPhotosDir()) != null) {
            imagesRoot = imagesRoot + "XMS/";
        }
        this.rootPath = imagesRoot;
        refreshRoots();
    }

    final String[] getRoots() {
        refreshRoots();
        return roots;
    }

    private void refreshRoots() {
        String memoryRootPath = null;
        if ((memoryRootPath = EpnsCommunicator.getMemoryCardDir()) != null) {
            memoryRootPath += "IMAGES/XMS/";
        }
        String rootPath = memoryRootPath;
        if (this.roots != null) {
            String a = this.lastRootPath;
            String b = rootPath;
            if (a == b ? true : a != null && b != null ? a.equals(b) : false) {
                return;
            }
        }
        Vector list = new Vector(2);
        if (rootPath != null) {
            list.addElement(rootPath);
        }
        if (this.rootPath != null) {
            list.addElement(this.rootPath);
        }
        this.roots = new String[list.size()];
        for (int i = 0; i < this.roots.length; i++) {
            this.roots[i] = (String) list.elementAt(i);
        }
        this.lastRootPath = rootPath;
    }

    static String getPhotosDir() {
        return EpnsCommunicator.withTrailingSlash(System.getProperty("fileconn.dir.photos"));
    }
}
