/*
 * Fans authentication and connection status events out to registered EpnsListener objects, and
 * sends push registration settings through the public session field, which must be assigned before
 * sendPushSettings is called.
 */
package app.account;

import app.chat.PushRegistrationListener;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionType;
import com.ralnerex.sdk.Client;
import event.AuthenticationEvent;
import event.ConnectionStatusEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AccountControl {
    
    public Client session;
    
    /**
     * Guarded by synchronizing on itself; holds each listener once, in registration order.
     */
    private Vector listeners = new Vector(4);

    
    public final void dispatchEvent(final AuthenticationEvent evt) {

        // Takes a snapshot of the listeners
        final Vector listenersSnapshot;
        synchronized (this.listeners) {
            // Copying under the lock and iterating outside it means a listener can call
            // addListener or removeListener from inside its callback without disturbing this loop,
            // and no lock is held while listener code runs.
            listenersSnapshot = EpnsCommunicator.copyVector(this.listeners);
        }

        final Enumeration enumElements = listenersSnapshot.elements();
        while (enumElements.hasMoreElements() == true) {
            final EpnsListener listener = (EpnsListener) enumElements.nextElement();
            try {
                listener.onAction(evt);
            } catch (final Throwable t) {
                Logger.logException("AccountControl", "Throwable thrown in " + listener.getClass(), t);
            }
        }
    }



    public final void dispatchEvent(final ConnectionStatusEvent evt) {

        // Takes a snapshot of the listeners
        final Vector listenersSnapshot;
        synchronized (this.listeners) {
            listenersSnapshot = EpnsCommunicator.copyVector(this.listeners);
        }

        final Enumeration enumElements = listenersSnapshot.elements();
        while (enumElements.hasMoreElements() == true) {
            final EpnsListener listener = (EpnsListener) enumElements.nextElement();
            try {
                listener.onEvent(evt);
            } catch (final Throwable t) {
                Logger.logException("AccountControl", "Throwable thrown in " + listener.getClass(), t);
            }
        }
    }    
  
    
    /**
     * Sets the e_pushdestination and e_pushtype values to app EPNS server.
     * Nothing is sent when no credential type is set.
     * 
     * @param pushDestination
     * @param pushType
     *            "" or null to remove
     */
    public final void sendPushSettings(final String pushDestination,
            final String pushType) {
        final PushRegistrationListener pushRegistrationListener = new PushRegistrationListener();

        if (this.session.session.getProperty("Client.credential_type") != null) {
            final Hashtable inputFields = new Hashtable();
            inputFields.put("e_pushdestination", pushDestination);

            // Sets the push type
            if (pushType != null) {
                // The type is sent upper-cased, so "abc" becomes "ABC"; a null type leaves the
                // e_pushtype field out entirely.
                inputFields.put("e_pushtype", pushType.toUpperCase());
            }

            final Action registerRequest = new Action(
                    ActionType.PUSH_SETTINGS,
                    inputFields);

            // The listener is attached before sendAction, so it is already in place when the
            // request is sent.
            registerRequest.onRequest(pushRegistrationListener);
            this.session.sendAction(registerRequest);
        }
    }

    public final void addListener(final EpnsListener listener) {

        if (listener == null) {
            throw new NullPointerException("AccountEventListener must not be null");
        }

        synchronized (this.listeners) {
            // Adding the same listener twice is a no-op, so it never receives one event twice.
            if (this.listeners.contains(listener) == false) {
                this.listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(final EpnsListener listener) {

        synchronized (this.listeners) {
            // Removing a listener that was never added does nothing.
            this.listeners.removeElement(listener);
        }
    }

}
