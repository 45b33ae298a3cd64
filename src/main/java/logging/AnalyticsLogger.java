/*
 * Forwards log events and errors to AnalyticsSdk through one shared instance. Logging is off until
 * setEnabled(true); while it is off, onBody, onRecord and onRoute drop their input, but onHeader
 * still sets the user id. init prepares, configures and starts the SDK with the MIDlet and an API
 * key read from ConfigInfo, and startSession and endSession pass session bounds straight to the
 * SDK.
 */
package logging;

import analytics.AnalyticsSdk;

import app.common.EpnsListener;

import com.ralnerex.sdk.ConfigInfo;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class AnalyticsLogger implements EpnsListener {

    private String pin;

    private boolean enabled;

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final AnalyticsLogger instance = new AnalyticsLogger();

    /**
     * Never filled here, so events that carry no values of their own are sent with an empty table.
     */
    private final Hashtable defaultParams = new Hashtable();

    public static AnalyticsLogger getInstance() {
        return instance;
    }

    private AnalyticsLogger() {
        enabled = false;
        pin = null;
    }

    public static void init(final MIDlet midlet) {
        AnalyticsSdk.prepare();
        AnalyticsSdk.configure();
        final String key = ConfigInfo.getValue("flurry.api.key");
        AnalyticsSdk.start(midlet, key);
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final void setPin(final String pin) {
        this.pin = pin;
    }

    public final void onHeader(final String text) {
        AnalyticsSdk.setUserId(text);
    }

    public final void onBody(final String text) {
        if (enabled) {
            // Uses the text itself as the event name.
            onRecord(text, defaultParams);
        }
    }

    public final void onRecord(final String key, final Hashtable values) {
        if (enabled) {
            AnalyticsSdk.logEvent(key, values != null ? values : defaultParams);
        }
    }

    public final void onRoute(final String source, final String code, final String message) {
        if (enabled) {
            // Appends a set pin to the error code, e.g. code "E1" with pin "42" becomes "E1
            // [XMSPIN: 42]".
            final String xmsPinTest = pin != null ? " [XMSPIN: " + pin + "]" : "";
            AnalyticsSdk.logError(source, code + xmsPinTest, message);
        }
    }

    public static void startSession() {
        AnalyticsSdk.beginSession();
    }

    public static void endSession() {
        AnalyticsSdk.endSession();
    }
}
