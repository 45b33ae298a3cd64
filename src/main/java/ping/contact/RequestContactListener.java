/*
 * Turns the reply to a REQUEST_CONTACT action into one outcome. Success fires contactLookupOk, or
 * suggestionLookupOk when forced, with the user id. Failure either hands a protocol error to the
 * connection's listener or fires the matching failed event.
 */
package ping.contact;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.ServiceResponse;
import event.ContactAction;
import event.ContactEvent;

final class RequestContactListener implements EpnsListener {
    private final boolean forceSearch;
    private final PingContactControl contactControl;
    private final String userId;

    RequestContactListener(final PingContactControl control, final boolean force, final String id) {
        contactControl = control;
        forceSearch = force;
        userId = id;
    }

    public void onSubscribe(final ServiceResponse response) {
        Logger.logDebug("PingContactControl", "requestContact result: " + response);

        if (response.isOk())
            contactControl.fireEvent(new ContactEvent(forceSearch ? ContactAction.suggestionLookupOk : ContactAction.contactLookupOk, userId));

        else {
            // Here the error is built from the response's result table instead of read from
            // response.error; a null result falls through to the failed event.
            final ProtocolException pe = EpnsCommunicator.errorFromTable(response.results);

            if (pe != null && PingContactControl.getConnection(contactControl).eventListener != null)
                PingContactControl.getConnection(contactControl).eventListener.onException(pe);
            else contactControl.fireEvent(new ContactEvent(forceSearch ? ContactAction.suggestionLookupFailed :
                    ContactAction.contactLookupFailed, userId));
        }
    }
}
