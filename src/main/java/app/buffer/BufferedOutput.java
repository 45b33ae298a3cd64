/*
 * Collects written bytes in a fixed array and passes them to the wrapped OutputStream when it
 * fills, when a write is too large to hold, or on flush and close. Each buffered write counts
 * bytes, refreshes a last-access timestamp and wakes an optional listener; construction and close
 * report to StreamTracker. Once closed, flush and flushBuffer do nothing.
 */
package app.buffer;

import app.common.EpnsListener;

import app.tracking.StreamTracker;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutput
    extends OutputStream
{
    private OutputStream out;
    private byte[] buffer;
    private int count;
    private static int DEFAULT_BUFFER_SIZE = 8192;
    private static int openCount = 0;
    private String name;
    private long lastAccessTime;
    private Object tag;
    private boolean closed;

    private int writeCount;
    private EpnsListener listener;
    
    public BufferedOutput(OutputStream out) {
        this(out, DEFAULT_BUFFER_SIZE);
    }
    
    public BufferedOutput(OutputStream out, String name) {
		this(out, DEFAULT_BUFFER_SIZE, name);
	}
    
    public BufferedOutput(OutputStream out, int size) {
        this(out, size, "unnamed");
    }

    private BufferedOutput(OutputStream out, int size, String name) {
        super();
        this.out = out;
        if (size <= 0) throw new IllegalArgumentException("Buffer size <= 0");
        buffer = new byte[size];
        ++openCount;
        this.name = name;
        StreamTracker.getInstance();
        StreamTracker.streamOpened();
    }
    
    /**
     * Not synchronized itself; write and flush call it while holding the instance lock.
     */
    public final void flushBuffer() throws IOException {
    	if(closed) return;
        if(count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    public final synchronized void write(int b) throws IOException {
        if (count >= buffer.length) {
            flushBuffer();
        }
        writeCount ++;
        notifyListener();
        lastAccessTime =  System.currentTimeMillis();
        buffer[ count++ ] = (byte)b;
    }
    
    public final synchronized void write(byte[] b, int off, int len) throws IOException {
        // A write at least as long as buffer goes straight to out after pending bytes are flushed,
        // which keeps byte order; these bytes are not added to writeCount.
        if (len >= buffer.length) {
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        // Flushes first when the bytes would not fit, e.g. count 8000 and len 500 with an
        // 8192-byte buffer.
        if (len > buffer.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
        writeCount += len;
        notifyListener();
        lastAccessTime =  System.currentTimeMillis();
    }

    public final synchronized void flush() throws IOException {
    	if(closed) return;
        flushBuffer();
        out.flush();
        lastAccessTime =  System.currentTimeMillis();
    }

    public final long getLastAccessTime() {
		return lastAccessTime;
	}

	public final void setListener(EpnsListener listener) {
		this.listener = listener;
	}
    
    private void notifyListener() {
		if (listener != null) listener.onWake();
		
	}

	public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }



	/**
	 * Flushes while closed is still false, since flush does nothing once it is set, then closes
	 * out even if flushing failed. The first IOException is rethrown after untracking; a second
	 * close only reports alreadyClosed.
	 */
	public final void close() throws IOException {
        if (!closed){
            --openCount;
            StreamTracker.getInstance();StreamTracker.outputClosing();
            StreamTracker.getInstance();
            StreamTracker.streamClosed();
            IOException failure = null;
            try{
                flush();
            }catch(IOException e){
                failure = e;
            }finally{
                try { this.out.close(); } catch (IOException e) { if (failure == null) failure = e; }
            }
            if (tag != null) {
                StreamTracker.getInstance().untrack(tag);
            }
            closed = true;
            if (failure != null) throw failure;
        }else{
            StreamTracker.getInstance();
            StreamTracker.alreadyClosed();
        }  
    }

	public final void setTag(Object tag) {
		this.tag = tag;
	}

}
