/*
 * Counts bytes as they are read from the wrapped stream and reports progress for a transfer id to
 * the listener's onPort as a whole percentage of an expected total. The bulk read is built on the
 * single-byte read, so every byte passes through the count.
 */
package app.account;

import app.common.EpnsListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends FilterInputStream {
    private int bytesRead = 0;
    private final EpnsListener listener;
    private int percent = 0;
    private final String transferId;
    private final int total;

    public ProgressInputStream(String transferId, InputStream stream, EpnsListener listener, int total) {
        this(transferId, stream, listener, total, (byte) 0);
    }

    private ProgressInputStream(String transferId, InputStream stream, EpnsListener listener, int total, byte b) {
        super(stream);
        this.listener = listener;
        this.transferId = transferId;
        this.total = total;
    }

    public final int read() throws IOException {
        int b = this.in.read();
        if (b != -1) {
            this.bytesRead++;
            int oldPercent = this.percent;
            // The 100L keeps the product in long arithmetic; with total 2000, byte 19 gives 0 and
            // byte 20 gives 1, which is reported because the percentage rose.
            this.percent = (int) ((this.bytesRead * 100L) / this.total);
            // Reaching the total exactly always reports 100, even if the percentage reached 100 on
            // an earlier byte.
            if (this.bytesRead == this.total) {
                this.listener.onPort(this.transferId, 100);
            } else if (this.percent - oldPercent > 0) {
                this.listener.onPort(this.transferId, this.percent);
            }
        }
        return b;
    }

    public final int read(byte[] buf, int offset, int len) throws IOException {
        int resultLen = 0;
        int i = 0;
        while (i < len) {
            int c = read();
            if (c == -1) {
                break;
            }
            buf[offset + resultLen] = (byte) c;
            i++;
            resultLen++;
        }
        // Returns -1 only when nothing was read and len is above zero; len 0 returns 0, and end of
        // stream midway returns the partial count.
        return resultLen == 0 && len > 0 ? -1 : resultLen;
    }
}
