package persistence2;

import app.common.EpnsListener;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The persistence helper: every named entry (session, settings, contacts, messages, media status ...)
 * is one file under {@link #defaultBasePath()}, read and written through JSR-75 FileConnection.
 */
public final class FilePersistence implements EpnsListener {

    private static final String BASE_PATH = "file:///c/xms/";

    /**
     * Returns the directory of the store as a file URL ending in "/", creating it when missing.
     */
    public static String defaultBasePath() {
        FileConnection conn = null;
        try {
            conn = (FileConnection) Connector.open(BASE_PATH);
            if (!conn.exists()) {
                conn.mkdir();
            }
        } catch (IOException e) {
            // the callers fail on their own when the directory is missing
        } finally {
            close(conn);
        }
        return BASE_PATH;
    }

    public final void attach(Object context) {
        defaultBasePath();
    }

    public final byte[] readBytes(String name) {
        InputStream in = openInput(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.logException(TAG, "readBytes failed: " + name, e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public final void writeBytes(String name, byte[] bytes) {
        OutputStream out = openOutput(name);
        if (out != null) {
            try {
                out.write(bytes);
            } catch (IOException e) {
                Logger.logException(TAG, "writeBytes failed: " + name, e);
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public final void removeEntry(String name) {
        FileConnection conn = null;
        try {
            conn = open(name);
            if (conn.exists()) {
                conn.delete();
            }
        } catch (IOException e) {
            Logger.logException(TAG, "removeEntry failed: " + name, e);
        } finally {
            close(conn);
        }
    }

    /**
     * Opens the stored entry for reading; null if there is none.
     */
    public final InputStream openInput(String name) {
        FileConnection conn = null;
        try {
            conn = open(name);
            return conn.exists() ? conn.openInputStream() : null;
        } catch (IOException e) {
            Logger.logException(TAG, "openInput failed: " + name, e);
            return null;
        } finally {
            close(conn);
        }
    }

    public final InputStream openResource(String name) {
        return openInput(name);
    }

    /**
     * Opens the entry for writing from its start, creating it when missing.
     */
    public final OutputStream openOutput(String name) {
        FileConnection conn = null;
        try {
            conn = open(name);
            if (conn.exists()) {
                conn.truncate(0);
            } else {
                conn.create();
            }
            return conn.openOutputStream();
        } catch (IOException e) {
            Logger.logException(TAG, "openOutput failed: " + name, e);
            return null;
        } finally {
            close(conn);
        }
    }

    /** Opens the file of an entry; the name is URL-escaped into one file name. */
    private static FileConnection open(String name) throws IOException {
        StringBuffer url = new StringBuffer(BASE_PATH);
        byte[] bytes = name.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_') {
                url.append((char) c);
            } else {
                url.append('%').append(Integer.toHexString(0x100 | c).substring(1));
            }
        }
        return (FileConnection) Connector.open(url.toString());
    }

    private static void close(FileConnection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static final String TAG = "FilePersistence";
}
