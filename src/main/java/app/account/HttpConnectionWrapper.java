/*
 * Wraps a MIDP HttpConnection opened through Connector, forwarding request and response calls to
 * it and lazily opening one input and one output stream. The constructor first calls the factory's
 * ensureConnected, then opens a read-write connection with timeout exceptions enabled and sets
 * form-encoding and no-cache headers. If opening or setup fails it releases whatever was opened
 * and rethrows as IOException. stop closes the streams and then the connection and sets the
 * connection field to null, so the forwarding methods must not be used after it.
 */
package app.account;

import app.common.EpnsListener;
import app.util.Logger;

import com.ralnerex.j2me.network.J2MEConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpConnectionWrapper implements EpnsListener {
    /**
     * Null until the constructor opens it, and reset to null by stop.
     */
    public HttpConnection connection = null;
    private InputStream inputStream;
    private OutputStream outputStream;

    public final String getUrl() {
        return this.connection.getURL();
    }

    public final void setRequestMethod(String requestMethod) throws IOException {
        this.connection.setRequestMethod(requestMethod);
    }

    public final void setRequestProperty(String field, String value) throws IOException {
        this.connection.setRequestProperty(field, value);
    }

    public final int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    public final String getResponseMessage() throws IOException {
        return this.connection.getResponseMessage();
    }

    public final String getHeaderField(String name) throws IOException {
        return this.connection.getHeaderField(name);
    }

    public final int getContentLength() {
        // HttpConnection extends ContentConnection, so the cast holds; getLength gives -1 when the
        // length is unknown, and the long is narrowed to int.
        return (int) ((ContentConnection) this.connection).getLength();
    }

    public HttpConnectionWrapper(J2MEConnectionFactory factory, String url) throws IOException {
        J2MEConnectionFactory.ensureConnected(factory);
        try {
            this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            this.connection.setRequestProperty("Cache-Control", "no-store, no-cache, no-transform");
        } catch (IOException e) {
            Logger.logException("J2MEConnectionFactory", "Exception creating HTTP connection", e);
            try {
                // If Connector.open itself threw, connection is still null and stop does nothing;
                // if a header call threw, stop closes the connection that was opened.
                stop();
            } catch (IOException e2) {
            }
            throw e;
        } catch (SecurityException se) {
            try {
                stop();
            } catch (IOException e3) {
            }
            // A SecurityException from Connector.open, such as a denied network permission, is
            // turned into an IOException so callers handle one exception type; the original
            // exception is not attached.
            throw new IOException("Can't open connection met security issue");
        }
        Logger.logInfo("J2MEConnectionFactory", new StringBuffer().append("HTTP connection to ").append(url).append(" created.").toString());
    }

    public final InputStream getInput() throws IOException {
        // Opened once and cached, so every later call returns the same stream.
        if (this.inputStream == null) {
            this.inputStream = ((InputConnection) this.connection).openInputStream();
        }
        return this.inputStream;
    }

    public final OutputStream getOutput() throws IOException {
        if (this.outputStream == null) {
            this.outputStream = ((OutputConnection) this.connection).openOutputStream();
        }
        return this.outputStream;
    }

    public final void stop() throws IOException {
        Connection conn = this.connection;
        if (conn != null) {
            // The field is cleared before closing, so a second stop does nothing even if this one
            // throws.
            this.connection = null;
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                if (this.outputStream != null) {
                    // Flushing before close pushes any buffered request bytes to the connection.
                    this.outputStream.flush();
                    this.outputStream.close();
                }
            } finally {
                // The connection is closed even when a stream close throws; that exception still
                // propagates to the caller.
                conn.close();
            }
        }
    }

    public final boolean isStopped() {
        return this.connection != null;
    }

    /**
     * The byte argument is ignored.
     */
    public HttpConnectionWrapper(J2MEConnectionFactory factory, String url, byte b) throws IOException {
        this(factory, url);
    }
}
