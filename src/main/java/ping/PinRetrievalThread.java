/*
 * Fetches the user's "pin" demographic for the client's session on its own thread, stores it in
 * the session's user-pin property and saves the session. PingClient starts it on connect, and only
 * while that property is unset.
 */
package ping;

import app.profile.ProfileDemographics;
import app.util.Logger;

final class PinRetrievalThread extends Thread {

    // -------------------------------------------------------------------------
    // Private Fields

    private final PingClient pingClient;

    // -------------------------------------------------------------------------
    // Constructor logic

    PinRetrievalThread(final PingClient pingClient) {
        this.pingClient = pingClient;
    }

    // -------------------------------------------------------------------------
    // Thread Methods

    public final void run() {
        try {
            final String demographic = ProfileDemographics.getDemographic("pin", this.pingClient.session);
            this.pingClient.session.setProperty("com.ralnerex.xms.USER_PIN", demographic);
            this.pingClient.session.save();
        } catch (Exception e) {
            // Failures are only logged. The property stays unset, so the next connect starts
            // another retrieval.
            Logger.logException("PingClient", "Error while retrieving user pin.", e);
        }
    }
}
