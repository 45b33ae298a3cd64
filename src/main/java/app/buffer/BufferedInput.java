/*
 * Wraps an InputStream with a byte buffer that serves single-byte and array reads, keeps marked
 * bytes for reset, and counts bytes read. Each read refreshes a last-access timestamp and wakes an
 * optional listener, and array reads can sleep periodically when not on the UI thread.
 * Construction and close report to StreamTracker; close clears the buffer and source, so later
 * calls throw "Stream closed".
 */
package app.buffer;

import app.common.EpnsListener;

import ui.list.UiThread;

import app.tracking.StreamTracker;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream {
    private InputStream source;
    /**
     * Only the sign is read: a negative value means the source reported end of stream, after which
     * fillBuffer stops reading from it.
     */
    private int status = DEFAULT_BUFFER_SIZE;
    private byte[] buffer;
    private int pos;
    /**
     * Index of the marked byte in buffer, or -1 when there is no mark or it was dropped.
     */
    private int markPos = -1;
    private int markLimit;
    private static int DEFAULT_BUFFER_SIZE = 8192;
    private int bufferEnd;
    private String name;
    private static int openCount = 0;
    private boolean closed;
    private long lastAccessTime;
    private Object tag;
    /**
     * Negative disables throttling; zero or more makes array reads sleep this many milliseconds.
     */
    private int sleepMillis = -1;
    private long lastSleepTime;
    private int readCount;
    private EpnsListener listener;

    private InputStream ensureSource() throws IOException {
      InputStream is = source;
      if (is == null) throw new IOException("Stream closed");
      return is;
    }
    
    private byte[] ensureBuffer() throws IOException {
      byte[] buf = buffer;
      if (buf == null) throw new IOException("Stream closed");
      return buf;
    }
    
    public BufferedInput(InputStream in) {
        this(in, DEFAULT_BUFFER_SIZE);
    }
    
    public BufferedInput(InputStream in, String name) {
		this(in, DEFAULT_BUFFER_SIZE, name);
	}

	private BufferedInput(InputStream in, int size) {
        this(in, size, "unnamed");
    }

    private BufferedInput(InputStream in, int size, String name) {
        super();
        source = in;
        if (size <= 0) throw new IllegalArgumentException("Buffer size <= 0");
        buffer = new byte[size];
        ++openCount;
        this.name = name;
        StreamTracker.getInstance();
        StreamTracker.streamOpened();
    }
    
    /**
     * Makes room, then reads once from the source into buffer after pos. Without a mark, pos
     * returns to 0. With a mark and a full buffer, marked bytes shift to the front, or the mark is
     * dropped once the buffer already reaches markLimit, or the buffer grows to twice pos capped
     * at markLimit; e.g. markPos 0, pos 8192 and markLimit 20000 give a 16384-byte array.
     */
    private void fillBuffer() throws IOException {
        byte[] buf = ensureBuffer();
        if (markPos < 0)
            pos = 0;
        else if (pos >= buf.length) if (markPos > 0) {
            int sz = pos - markPos;
            System.arraycopy(buf, markPos, buf, 0, sz);
            pos = sz;
            markPos = 0;
        } else if (buf.length >= markLimit) {
            markPos = -1;
            pos = 0;
        } else {
            int nsz = pos * 2;
            if (nsz > markLimit) nsz = markLimit;
            byte[] nbuf = new byte[nsz];
            System.arraycopy(buf, 0, nbuf, 0, pos);
            // close clears buffer without taking the lock, so a mismatch means the stream was
            // closed during the copy and the new array is not installed.
            if (buffer != buf) throw new IOException("Stream closed");
            buf = buffer = nbuf;
        }
        bufferEnd = pos;
        if (status < 0)  return;
        int read, n = buf.length - pos;
        if ((read = ensureSource().read(buf, pos, n)) > 0) {
            bufferEnd = pos + read;
        }  else if (read < 0) status = -1;
    }
    
    public final synchronized int read() throws IOException {
    	lastAccessTime  = System.currentTimeMillis();
    	if (pos >= bufferEnd) {
            fillBuffer();
            // An empty refill is reported as -1.
            if (pos >= bufferEnd) return -1;
        }
        readCount++;
        notifyListener();
        // The mask maps a signed byte to 0..255 so that -1 keeps meaning end of stream.
        return ensureBuffer()[pos++] & 0xff;
    }
    
    private void notifyListener() {
		if (listener != null) listener.onWake();
	}

	// Sleeps for sleepMillis at most once every 300 ms to slow down reading.
	private void throttle(){
		long t = System.currentTimeMillis();
		if (t - lastSleepTime > 300){
			try{
				Thread.sleep(sleepMillis);
			}catch(InterruptedException e){
					
			}
			lastSleepTime = t;
		}
	}
	
	public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public final synchronized int read(byte[] b, int off, int len) throws IOException{
        if (sleepMillis >=0 && ! UiThread.getInstance().isCurrentThread()){
        	throttle();
        }	
        lastAccessTime =  System.currentTimeMillis();
        ensureBuffer();
        int avail, n, _n, _o, total = 0;
        // ORing the values sets the sign bit if any is negative, catching negative off or len, an
        // off+len that overflows int, and a range past the end of b.
        if ((len | off | (off + len) | (b.length - (off + len))) < 0) throw new IndexOutOfBoundsException();
        if (len == 0) return 0;
        for (;;)
        {
            lastAccessTime =  System.currentTimeMillis();
            _n = len - total;
            _o = off + total;
            n = -1;
            if ((avail = bufferEnd - pos) <= 0) {
                if (_n >= ensureBuffer().length && markPos < 0) {
                    // large reads with no mark go straight to the source
                    if ((n = ensureSource().read(b, _o, _n)) < 0) status = -1;
                } else {
                	fillBuffer();
                	avail = bufferEnd - pos;
                }
            }   
            if (avail > 0) {
                n = avail < _n?avail:_n;
                System.arraycopy(ensureBuffer(), pos, b, _o, n);
                pos += n;
            }
            
            // No progress ends the loop; if nothing was copied yet, this pass's -1 or 0 becomes
            // the result.
            if (n <= 0){
               if (total == 0){  
                   total = n;
               }
               break;
               
            }
            
            if ((total += n) >= len){
                break;    
            }
            // Stops once the source has nothing ready, so the call returns what it has rather than
            // blocking for all of len.
            if (source != null && sourceAvailable() <= 0){
                break;
            }

            if (sleepMillis >=0 && !UiThread.getInstance().isCurrentThread()){
               	throttle();
            }
         } 
        readCount += total;
        notifyListener();
        lastAccessTime =  System.currentTimeMillis();
        return total;
    }
    
    /**
     * Skips only buffered bytes, refilling first when a mark must be kept; with no mark and an
     * empty buffer it delegates to the source's skip, so the result can be below n.
     */
    public final synchronized long skip(long n) throws IOException {
        ensureBuffer();
        if (n <= 0) return 0;
        long avail;
        if ((avail = bufferEnd - pos) <= 0) {
            if (markPos < 0) return ensureSource().skip(n);
            fillBuffer();
            if ((avail = bufferEnd - pos) <= 0) return 0;
        }
        long _n = avail < n?avail:n;
        pos += (int) _n;
        readCount += (int)_n;
        notifyListener();
        lastAccessTime =  System.currentTimeMillis();
        return _n;
    }

    public final synchronized int available() {
        return bufferEnd - pos + sourceAvailable();
    }

    /**
     * Later refills keep bytes from this position, growing the buffer up to readLimit, after which
     * the mark is dropped and reset throws.
     */
    public final synchronized void mark(int readLimit) {
        markLimit = readLimit;
        markPos = pos;
    }

    public final synchronized void reset() throws IOException {
        ensureBuffer();
        if (markPos < 0) throw new IOException("Resetting to invalid mark");
        pos = markPos;
    }

    public final boolean markSupported() {
        return source.markSupported();
    }
    
    /**
     * Returns -1 after end of stream, and status if the source throws.
     */
    private int sourceAvailable() {
        try {
            return status < 0? -1: source.available();
        } catch(IOException e) {
            return status;
        }
    }

    /**
     * A second close only reports alreadyClosed. Clearing buffer before closing the source makes
     * ensureBuffer fail for any later call.
     */
    public final void close() throws IOException {
        if (closed){
            StreamTracker.getInstance();
            StreamTracker.alreadyClosed();
            return;
        }
        
        closed = true;
        --openCount;
        StreamTracker.getInstance();
        StreamTracker.streamClosed();
        
		if (tag != null) {
			StreamTracker.getInstance().untrack(tag);
		}
        for(;;){
            byte[] buf = buffer;
            if(buf == null) break;
            if (buffer == buf) {
                buffer = null;
                InputStream is = source;
                source = null;
                if(is != null ) is.close();
                break;
            }
        }
    }

	public final long getLastAccessTime() {
		return lastAccessTime;
	}

	public final void setListener(EpnsListener listener) {
		this.listener = listener;
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final void setSleepMillis(int sleepMillis) {
		this.sleepMillis = sleepMillis;
	}
}
