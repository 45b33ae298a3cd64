/*
 * Reads a newline-delimited text protocol from an input stream on its own thread and passes each
 * complete line to a listener. Lines starting with '#' are parsed into key=value properties with
 * URL-decoded values and passed to onProperties; other non-empty lines are parsed into a
 * PushMessage and passed to onUserChange. A last-activity time, updated while reading, is exposed
 * through getLastActivityTime for callers to poll. When the loop ends for any reason other than
 * close, finish closes the stream and calls the listener's onClear at most once.
 */
package app.account;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.buffer.BufferedInput;
import app.util.EncodingUtil;
import app.util.Logger;

import com.ralnerex.sdk.ConfigInfo;
import com.ralnerex.sdk.DefaultProtocolException;
import com.ralnerex.sdk.PushMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

final class LineReader implements Runnable {
    /**
     * When true, run reads through a 2048-byte array instead of one read call per byte.
     */
    private final boolean buffered;
    /**
     * Written by close from another thread and checked by the read loop, hence volatile.
     */
    private volatile boolean closed = false;
    private InputStream input;
    private long lastActivityTime = -1;
    private final EpnsListener listener;

    protected LineReader(InputStream in, EpnsListener listener) {
        this.input = in;
        this.listener = listener;
        this.buffered = !ConfigInfo.getBoolean("ralnerex.client.nobufferedreading");
        this.lastActivityTime = System.currentTimeMillis();
    }

    /**
     * closed is set before the stream is closed, so the read that then fails is treated as
     * expected: it is not logged and finish does not call onClear.
     */
    protected final synchronized void close() {
        this.closed = true;
        try {
            this.input.close();
        } catch (IOException e) {
        }
    }

    private synchronized void finish() {
        try {
            this.input.close();
        } catch (IOException e) {
        }
        if (!this.closed) {
            this.listener.onClear();
            this.closed = true;
        }
    }

    protected final void start() {
        Logger.logDebug("LineReader", "startRead --> true");
        new Thread(this).start();
    }

    protected final synchronized long getLastActivityTime() {
        return this.lastActivityTime;
    }

    /**
     * The getInstance call makes sure the ServiceFactory singleton exists; run reads this.input on
     * every read, so reads after this go through BufferedInput.
     */
    protected final synchronized void enableBuffering() {
        ServiceFactory.getInstance();
        this.input = new BufferedInput(this.input);
    }

    public final void run() {
        int r = 0;
        int bp = 0;
        byte[] buffer = this.buffered ? new byte[2048] : null;
        StringBuffer line = new StringBuffer();
        int lastRead = 0;
        int ra = 0;
        this.lastActivityTime = System.currentTimeMillis();
        try {
            while (lastRead != -1 && !this.closed) {
                if (this.buffered) {
                    // Refills once every buffered byte is consumed; an end-of-stream return leaves
                    // run through finally, which calls finish.
                    if (bp >= r) {
                        r = this.input.read(buffer, 0, buffer.length);
                        bp = 0;
                        if (r == -1) {
                            return;
                        }
                    }
                    // Masking turns the signed byte into 0..255, so a 0xFF byte is not mistaken
                    // for the -1 end marker.
                    lastRead = buffer[bp++] & 255;
                } else {
                    lastRead = this.input.read();
                }
                if (lastRead != -1) {
                    // The activity time is refreshed only after about every hundred bytes to limit
                    // locking; each complete line also refreshes it below.
                    if (ra > 100) {
                        ra = 0;
                        synchronized (this) {
                            this.lastActivityTime = System.currentTimeMillis();
                        }
                    } else {
                        ra++;
                    }
                    // 10 is '\n'; an empty line is skipped without touching the listener.
                    if (lastRead == 10) {
                        if (line.length() > 0) {
                            if (line.charAt(0) != '#') {
                                if (!this.closed) {
                                    try {
                                        PushMessage msg = EpnsCommunicator.parseMessage(line.toString());
                                        this.listener.onUserChange(msg);
                                    } catch (DefaultProtocolException pme) {
                                        Logger.logException("LineReader", new StringBuffer().append("MalformedMessageException: ").append(pme.getMessage()).toString(), pme);
                                    }
                                }
                                Thread.yield();
                            } else {
                                String s = line.toString();
                                Hashtable properties = new Hashtable();
                                int pos = 0;
                                int length = s.length();
                                // parses "key=value;" pairs that follow the leading marker character
                                while (pos < length) {
                                    // pos + 1 skips the leading '#' on the first pair and the ';'
                                    // on later ones. Example "#a=1;b=2;": a maps to 1, b maps to
                                    // 2, then keyStart reaches the length and the loop stops.
                                    int keyStart = pos + 1;
                                    while (pos < length && s.charAt(pos) != '=') {
                                        pos++;
                                    }
                                    int keyEnd = pos;
                                    int valueStart = pos + 1;
                                    while (pos < length && s.charAt(pos) != ';') {
                                        pos++;
                                    }
                                    int valueEnd = pos;
                                    // A pair without a terminating ';' is dropped: for "#a=1"
                                    // valueEnd equals the length, so nothing is stored.
                                    if (keyStart >= length || keyEnd >= length || valueStart >= length || valueEnd >= length) {
                                        break;
                                    }
                                    properties.put(s.substring(keyStart, keyEnd), EncodingUtil.urlDecode(s.substring(valueStart, valueEnd)));
                                }
                                if (!this.closed) {
                                    this.listener.onProperties(properties);
                                }
                            }
                            // The buffer is cleared and reused for the next line.
                            line.delete(0, line.length());
                            setLastActivityTime(System.currentTimeMillis());
                        }
                    } else {
                        // Each byte becomes one char, so the line holds raw byte values 0-255
                        // rather than decoded multi-byte characters.
                        line.append((char) lastRead);
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // Errors that follow a deliberate close are not logged.
            if (!this.closed) {
                Logger.logException("LineReader", new StringBuffer().append("Exception on LineReader.run(): ").append(e).toString(), e);
            }
        } finally {
            // Runs on every exit path, including the early returns at end of stream.
            finish();
        }
    }

    private synchronized void setLastActivityTime(long timeStamp) {
        this.lastActivityTime = timeStamp;
    }
}
