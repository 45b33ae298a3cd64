package app.tracking;

/**
 * Keeps count of the buffered streams (app.buffer) that are open and of the closes that come twice.
 * It does not log: the file logger writes through these streams itself.
 */
public final class StreamTracker {

    private static final StreamTracker instance = new StreamTracker();

    private static int openStreams = 0;

    private static int repeatedCloses = 0;

    public static StreamTracker getInstance() {
        return instance;
    }

    public static synchronized void streamOpened() {
        openStreams++;
    }

    public static synchronized void streamClosed() {
        openStreams--;
    }

    public static synchronized void alreadyClosed() {
        repeatedCloses++;
    }

    public static void outputClosing() {
    }

    public final void untrack(Object tag) {
    }
}
