/*
 * Runs the contact follow-up to an authentication event on its own thread, started by
 * PingClient.onAction. Only a succeeded event does anything: it logs an event record carrying the
 * authentication event's string form, then asks the contact control for either a full retrieval or
 * a refresh.
 */
package ping;

import event.AuthenticationEvent;
import event.AuthenticationResult;
import event.BaseEvent;

import app.util.EventLogger;

import ping.contact.PingContactControl;

import java.util.Hashtable;

final class SyncAuthThread extends Thread {

    // -------------------------------------------------------------------------
    // Private Fields

    private final PingClient pingClient;
    private final AuthenticationEvent event;

    // -------------------------------------------------------------------------
    // Constructor logic

    SyncAuthThread(final PingClient pingClient, final AuthenticationEvent event) {
        this.pingClient = pingClient;
        this.event = event;
    }

    // -------------------------------------------------------------------------
    // Thread Methods

    public final void run() {
        if (this.event.succeeded) {
            final Hashtable parameters = new Hashtable();
            parameters.put("AuthenticationEvent", String.valueOf(event));
            EventLogger.logEventWithData("ko on bind - contacts out of sync", parameters);

            // A source equal to authenticationSucceeded gets retrieveContacts(true). Any other
            // source on a succeeded event gets refreshContacts().
            if (AuthenticationResult.authenticationSucceeded.equals(((BaseEvent) this.event).source)) {
                ((PingContactControl) this.pingClient.contactControl).retrieveContacts(true);
            } else {
                ((PingContactControl) this.pingClient.contactControl).refreshContacts();
            }
        }
    }
}
