/*
 * Counts bytes written to the wrapped stream and reports progress for a transfer id to the
 * listener's onPort as a whole percentage of an expected total. FilterOutputStream's bulk writes
 * go through write(int), so every byte is counted.
 */
package app.account;

import app.common.EpnsListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {
    private int bytesWritten = 0;
    private final EpnsListener listener;
    private int percent = 0;
    private final String transferId;
    private final int total;

    public ProgressOutputStream(String id, OutputStream outputStream, EpnsListener epnsListener, int total) {
        this(id, outputStream, epnsListener, total, (byte) 0);
    }

    private ProgressOutputStream(String transferId, OutputStream stream, EpnsListener listener, int total, byte b) {
        super(stream);
        this.listener = listener;
        this.transferId = transferId;
        this.total = total;
    }

    public final void write(int b) throws IOException {
        this.bytesWritten++;
        int oldPercent = this.percent;
        // Int arithmetic; with total 500, byte 5 yields 1, which is reported because the
        // percentage rose, and byte 500 always reports 100.
        this.percent = (this.bytesWritten * 100) / this.total;
        if (this.bytesWritten == this.total) {
            this.listener.onPort(this.transferId, 100);
        } else if (this.percent - oldPercent > 0) {
            this.listener.onPort(this.transferId, this.percent);
        }
        // Progress is counted and reported before the byte is passed on, so a failing write still
        // advances the count.
        this.out.write(b);
    }
}
