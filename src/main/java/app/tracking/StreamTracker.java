package app.tracking;

import app.util.Logger;

/**
 * Keeps count of the buffered streams (app.buffer) that are open, and logs closes that come twice.
 */
public final class StreamTracker {

    private static final StreamTracker instance = new StreamTracker();

    private static int openStreams = 0;

    public static StreamTracker getInstance() {
        return instance;
    }

    public static synchronized void streamOpened() {
        openStreams++;
    }

    public static synchronized void streamClosed() {
        openStreams--;
    }

    public static void alreadyClosed() {
        Logger.logDebug("StreamTracker", "stream closed twice");
    }

    public static void outputClosing() {
        Logger.logDebug("StreamTracker", "closing output, " + openStreams + " streams open");
    }

    public final void untrack(Object tag) {
        Logger.logDebug("StreamTracker", "closed " + tag);
    }
}
