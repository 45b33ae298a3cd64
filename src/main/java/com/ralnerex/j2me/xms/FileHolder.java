/*
 * Locates, reads, creates and renames files under the ordered roots from PathRoots, trying each
 * root in turn and acting on the first one that works. Existence, image and size queries go
 * through EpnsCommunicator helpers, while creating and renaming open FileConnection objects
 * through Connector. Every method asks getRoots afresh, so a change in the memory card directory
 * between calls changes which roots are tried. No state is kept beyond the PathRoots instance.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import ui.list.Image2;

/**
 * J2ME backend for file contents storage.
 */
public final class FileHolder implements EpnsListener {
    private PathRoots dirs = new PathRoots();

    /**
     * True when dirExists reports the name under any root; with no roots the result is false.
     */
    public final boolean hasEntry(String name) {
        String[] roots = this.dirs.getRoots();
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i];
            if (EpnsCommunicator.dirExists(root + name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the image from the first root that loads one. An IOException moves on to the next
     * root, and if every root fails the result is null.
     */
    public final Image2 loadRecord(String name) {
        Image2 result = null;
        String[] roots = this.dirs.getRoots();
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i];
            try {
                Image image;
                if ((image = EpnsCommunicator.loadImage(root + name)) != null) {
                    return (result = Image2.fromImage(image));
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory ends the search at once instead of trying other roots.
                // result is still null here, because a successful load returns immediately.
                Logger.logError("J2MEFileHolder", "Out of memory while loading image");
                return result;
            } catch (IOException io) {
                result = null;
            }
        }
        return result;
    }

    public final long getTimestamp(String name) {
        // Uses the first root that yields a value other than -1L; falls back to 0L.
        long size = -1L;
        String[] roots = this.dirs.getRoots();
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i];
            try {
                // For example, with roots [card, photos], the card reporting -1 and photos
                // reporting 2048, the result is 2048. A root that throws IOException is skipped.
                if ((size = EpnsCommunicator.fileSize(root + name)) != -1L) {
                    break;
                }
            } catch (IOException io) {
            }
        }
        if (size == -1L)
            size = 0L;
        return size;
    }

    /**
     * Creates any missing directories and the file under the first usable root, and returns the
     * connection still open, so the caller must close it. A root is used only when it lies under
     * the memory card directory or the photos directory; other roots are skipped.
     */
    public final FileConnection openFile(final String name) throws IOException {
        FileConnection fc = null;
        String[] roots = this.dirs.getRoots();
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i];
            try {
                String rootKey;
                String memoryCardDir = EpnsCommunicator.getMemoryCardDir();
                String photosDir = PathRoots.getPhotosDir();
                if (memoryCardDir == null || !root.startsWith(memoryCardDir)) {
                    if (photosDir != null && root.startsWith(photosDir)) {
                        rootKey = photosDir;
                    } else {
                        rootKey = null;
                    }
                } else {
                    rootKey = memoryCardDir;
                }
                if (rootKey != null) {
                    // directory creation
                    String sNested = root.substring(rootKey.length());
                    if (!sNested.endsWith("/")) {
                        throw new IllegalStateException("Not a valid dir name");
                    }
                    if (!EpnsCommunicator.dirExists(rootKey + sNested)) {
                        FileConnection dirFc = null;
                        int iStartPos = 0;
                        int iEndSlash = sNested.substring(iStartPos).indexOf("/");
                        // Creates one level per pass. For example, rootKey "M/" with sNested
                        // "IMAGES/XMS/" opens "M/IMAGES/" and then "M/IMAGES/XMS/", making each
                        // one that does not exist.
                        while (iEndSlash != -1) {
                            iStartPos += iEndSlash + 1;
                            String sDirName = sNested.substring(0, iStartPos);
                            String dirPath = rootKey + sDirName;
                            Logger.logDebug("FileUtils", "Creating directory: " + dirPath);
                            dirFc = null;
                            try {
                                if (!(dirFc = (FileConnection) Connector.open(dirPath, Connector.READ_WRITE)).exists()) {
                                    dirFc.mkdir();
                                }
                            } finally {
                                if (dirFc != null) {
                                    try {
                                        dirFc.close();
                                    } catch (IOException iie) {
                                        EpnsCommunicator.logCloseError(iie);
                                    }
                                }
                            }
                            iEndSlash = sNested.substring(iStartPos).indexOf("/");
                        }
                    }
                    // file creation
                    fc = (FileConnection) Connector.open(root + name, Connector.READ_WRITE);
                    if (!fc.exists()) {
                        fc.create();
                    }
                    return fc;
                }
            } catch (IOException io) {
                // Any IOException from creating a directory or the file closes a half-opened file
                // and moves on to the next root.
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException ioe) {
                    }
                    fc = null;
                }
            }
        }

        if (fc != null) {
            return fc;
        }
        // Reached when no root succeeded, including when there are no roots at all.
        throw new IOException("Didn't find place to store file");
    }

    /**
     * Renames name to newName in the first root that holds it, then stops. Both names must be
     * non-null and free of '/', and the root must be non-empty; otherwise the exception thrown
     * escapes, since only IOException is caught. With no roots nothing is checked and only the
     * error is logged.
     */
    public final void onNamedValue(String name, String newName) {
        String dir;
        boolean done = false;
        String[] roots;
        int i = 0;
        roots = this.dirs.getRoots();
        while (i < roots.length) {
            dir = roots[i];
            try {
                FileConnection file;
                if (dir == null || dir.length() == 0) {
                    throw new IllegalStateException("Invalid directory: " + dir);
                } else if (name == null || newName == null) {
                    throw new NullPointerException("original and destination should not be null");
                } else if (name.indexOf('/') != -1 || newName.indexOf('/') != -1) {
                    throw new IllegalStateException("invalid file name(s)");
                } else {
                    dir = EpnsCommunicator.withTrailingSlash(dir);
                    file = null;
                    try {
                        if ((file = (FileConnection) Connector.open(dir + name, Connector.READ_WRITE)).exists()) {
                            file.rename(newName);
                            done = true;
                            break;
                        }
                    } finally {
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException iie) {
                                EpnsCommunicator.logCloseError(iie);
                            }
                        }
                    }
                    i++;
                }
            } catch (IOException iie2) {
                i++;
            }
        }
        // done stays false when no root held the file or every attempt failed with IOException.
        if (!done)
            Logger.logError("J2MEFileHolder", "Wasn't able to rename file: " + name);
    }
}
