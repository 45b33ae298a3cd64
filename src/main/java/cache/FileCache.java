/*
 * Stores byte arrays as files in one directory, each file named by the MD5 hash of its string key,
 * and keeps an in-memory table of those names so lookups avoid the file system. The constructor
 * fills the table from the directory listing or creates the directory path. put, get and contains
 * then hash the caller's key the same way and check the table before touching files. Every tenth
 * accepted put sums the directory's file sizes and, above the 2 MiB limit, deletes size/10 files
 * ordered by last-modified time. File access goes through openConnection, which closes the
 * previous connection before opening the next.
 */
package cache;

import app.common.EpnsCommunicator;

import app.util.Logger;
import app.util.SecurityUtils;
import app.util.TreeSet;

import org.bouncycastle.crypto.digests.MD5Digest;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileCache {

    /**
     * Always ends with '/', so file names can be appended directly.
     */
    private final String directory;

    /**
     * Used as a set: keys and values are both the hashed file names present in the directory.
     */
    private Hashtable index;

    /**
     * Counts only puts that pass the null and duplicate check, and sets how often the size check
     * runs.
     */
    private int putCount;

    /**
     * Size limit in bytes: 2 * 1024 * 1024 = 2,097,152.
     */
    private int maxSize = 2 * 1024 * 1024;

    private EntryAgeComparator evictionPolicy;

    public FileCache(final String path) {
        this(2 * 1024 * 1024, path, new EntryAgeComparator());
    }

    private FileCache(
            final int maxSize,
            String directory,
            final EntryAgeComparator evictionPolicy) {
        if (directory.charAt(directory.length() -1) != '/') {
            directory = directory + '/';
        }
        this.directory = directory;
        this.evictionPolicy = evictionPolicy;
        index = new Hashtable();
        FileConnection conn = null;
        try {
            conn = openConnection(null, directory);
            if (conn.exists()) {
                loadIndex(conn);
            } else {
                createDirs(conn, directory);
            }
        } catch (IOException e) {
            Logger.logException(LOGTAG, "Can't check storage dir and build index", e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private void loadIndex(final FileConnection conn) {
        // Clears first so a reload keeps no names of files that are gone; a listing error keeps
        // whatever names were added before it.
        index.clear();
        try {
            for (Enumeration e = conn.list(); e.hasMoreElements();) {
                String fileName = (String) e.nextElement();
                index.put(fileName, fileName);
            }
        } catch (IOException e) {
            Logger.logException(LOGTAG, "Can't build storage index", e);
        }
    }

    public final boolean put(final String key, final byte[] content) {
        // Rejects null keys and keys already indexed, so put never overwrites an existing entry.
        if (key == null || contains(key)) {
            return false;
        }
        final String nKey = FileCache.hashKey(key);
        // Post-increment makes the size check run on accepted puts 1, 11, 21 and so on.
        if (putCount++ % 10 == 0) {
            if (totalSize() > maxSize) {
                FileConnection conn = null;
                try {
                    TreeSet sortedFiles = new TreeSet(new EntryAgeComparator());
                    conn = openConnection(null, directory);
                    if (conn.exists()) {
                        for (Enumeration e = conn.list(); e.hasMoreElements();) {
                            final String fileName = (String) e.nextElement();
                            // Reuses one connection variable: openConnection closes the previous
                            // file at each step, so only the last one is left for the finally
                            // block.
                            conn = openConnection(conn, directory + fileName);
                            sortedFiles.add(new CacheEntry(fileName, conn.lastModified()));
                        }
                    }
                    int size = sortedFiles.getSize();
                    long t = System.currentTimeMillis();
                    Vector v = EpnsCommunicator.toVector(sortedFiles.elements());
                    //Delete the oldest 10%
                    for (int i = size - 1; i >= size - (size / 10); i--) {
                        CacheEntry f = (CacheEntry) v.elementAt(i);
                        conn = openConnection(conn, directory + f.getName());
                        conn.delete();
                        // Keeps the index in step with the deleted file.
                        index.remove(f.getName());
                    }
                    Logger.logDebug(LOGTAG, "Fitting in cache capacity in: " + (System.currentTimeMillis() - t));
                } catch (IOException e) {
                    Logger.logException(LOGTAG, "Error on dirSize()", e);
                } finally {
                    try {
                        if (conn != null) {
                            conn.close();
                        }
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        try {
            writeFile(nKey, content);
            // Indexes the name only after a successful write, so contains stays false for a failed
            // write.
            index.put(nKey, nKey);
        } catch (IOException e) {
            // Removes any partly written file; remove takes the hashed name, not the caller's key.
            remove(nKey);
            Logger.logException(LOGTAG, "Error on put() with: " + nKey + "[" + key + "]", e);
            return false;
        }
        return true;
    }

    public final byte[] get(final String key) {
        byte[] response = null;
        // Answers from the index without checking that the file exists; a missing or unreadable
        // file shows up as an IOException from readFile.
        if (key == null || !contains(key)) {
            return null;
        }
        final String nKey = hashKey(key);
        try {
            response = readFile(nKey);
        } catch (IOException e) {
            // A read failure drops the entry from disk and index, so a later put for this key is
            // accepted; the caller gets null.
            remove(nKey);
            Logger.logException(LOGTAG, "Error on get() with: " + nKey + "[" + key + "]", e);
        }
        return response;
    }

    /**
     * Closes the passed connection before opening the new path read-write, so loops can chain
     * calls on one variable.
     */
    private FileConnection openConnection(final FileConnection conn, final String path) throws IOException {
        if (conn != null) {
            conn.close();
        }
        return (FileConnection) Connector.open(path, Connector.READ_WRITE);
    }

    public final boolean contains(final String key) {
        // Hashes first, so a null key throws in hashKey.
        final String nKey = hashKey(key);
        return index.containsKey(nKey);
    }

    /**
     * Sums the size of every listed entry; on an I/O error it logs and returns the sum counted so
     * far.
     */
    private long totalSize() {
        long timeBegin = System.currentTimeMillis();

        long size = 0;
        FileConnection conn = null;
        try {
            conn = openConnection(null, directory);
            if (conn.exists()) {
                for (Enumeration e = conn.list(); e.hasMoreElements();) {
                    final String fileName = (String) e.nextElement();
                    conn = openConnection(conn, directory + fileName);
                    size += conn.fileSize();
                }
            }
        } catch (IOException e) {
            Logger.logException(LOGTAG, "Error on dirSize()", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        Logger.logDebug(LOGTAG, "Getting dir size in: " + (System.currentTimeMillis() - timeBegin));
        return size;
    }

    /**
     * Expects the file name as stored on disk, that is, the hashed key; the index entry is dropped
     * even if deleting the file fails.
     */
    public final void remove(final String key) {
        FileConnection conn = null;
        index.remove(key);
        try {
            conn = openConnection(null, directory + key);
            conn.delete();
        } catch (IOException e) {
            Logger.logException(LOGTAG, "Error on deleteFile() with: " + key, e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private byte[] readFile(final String fileName) throws IOException {
        FileConnection conn = null;
        InputStream input = null;
        byte[] response = null;
        try {
            long timeBegin = System.currentTimeMillis();
            conn = openConnection(null, directory + fileName);

            final long fileSize = conn.fileSize();
            input = conn.openInputStream();

            // The buffer is sized from fileSize, and readFully throws EOFException if the stream
            // ends before it is full.
            response = new byte[(int) fileSize];

            new DataInputStream(input).readFully(response);

            Logger.logDebug(LOGTAG, "readed "
                    + fileSize + " bytes file system for: "
                    + (System.currentTimeMillis() - timeBegin));

        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // ignore
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        return response;
    }

    private void writeFile(final String fileName, final byte[] content) throws IOException {
        FileConnection conn = null;
        OutputStream output = null;
        try {
            conn = openConnection(null, directory);
            // Recreates the directory path if it was removed after construction.
            if (!conn.exists()) {
                createDirs(conn, directory);
            }
            conn = openConnection(conn, directory + fileName);
            // create() fails on an existing file, so any earlier copy is deleted first.
            if (conn.exists()) {
                conn.delete();
            }
            conn.create();
            output = conn.openOutputStream();
            output.write(content);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                // ignore
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void createDirs(FileConnection conn, final String path) {
        try {
            int findex = 8;
            //remove protocol
            while ((findex = path.indexOf("/", findex + 1)) != -1) {
                String dir = path.substring(0, findex + 1);
                conn = openConnection(conn, dir);
                if (!conn.exists()) {
                    conn.mkdir();
                }
            }
        } catch (IOException e) {
            Logger.logException(LOGTAG, "Can't create dir for cache", e);
        }
    }

    /**
     * Digests the key's bytes in the platform default encoding and turns the 16-byte MD5 result
     * into a string with SecurityUtils.toHex; the same key always maps to the same file name.
     */
    public static String hashKey(final String key) {
        byte[] dataToHash = key.getBytes();
        MD5Digest digester = new MD5Digest();
        digester.update(dataToHash, 0, dataToHash.length);
        byte[] hash = new byte[digester.getDigestSize()];
        digester.doFinal(hash, 0);
        return SecurityUtils.toHex(hash);
    }

    private static final String LOGTAG = "StorageCache";

}
