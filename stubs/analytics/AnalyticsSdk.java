package analytics;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Flurry analytics SDK (FlurryAgent for Java ME, "flurry.api.key"), which has no Maven artifact
 * and whose servers are not rebuilt. It keeps the session state and writes each event, error and user id that
 * the app reports to the console instead of sending them to Flurry.
 */
public final class AnalyticsSdk {
    private static String apiKey;
    private static String userId;
    private static boolean inSession;
    private static int eventCount;

    public static void prepare() {
        apiKey = null;
        userId = null;
        inSession = false;
        eventCount = 0;
    }

    public static void configure() {
        // the stand-in has no reporting options
    }

    public static void start(MIDlet midlet, String key) {
        apiKey = key;
        inSession = key != null; // as Flurry's onStartApp, the start opens the session
        log("started for " + (midlet != null ? midlet.getClass().getName() : null) + " with key " + key);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void beginSession() {
        inSession = apiKey != null;
        log("session " + (inSession ? "begun" : "not begun: no api key"));
    }

    public static void endSession() {
        if (inSession) {
            log("session ended after " + eventCount + " events");
        }
        inSession = false;
    }

    public static void logEvent(String name, Hashtable params) {
        if (inSession) {
            log("event #" + (++eventCount) + " " + name + " " + params + " user " + userId);
        }
    }

    public static void logError(String source, String code, String message) {
        if (inSession) {
            log("error " + source + ": " + code + " (" + message + ") user " + userId);
        }
    }

    private static void log(String text) {
        System.out.println("[Flurry] " + text);
    }
}
