/*
 * Handles the reply to the user search sent by lookupUserByPhone. A successful reply naming a user
 * passes that id to addContact. A success with no user fires contactLookupFailedNoUser with the
 * searched number, and so does a failure without a forwardable error, as contactLookupFailed.
 */
package ping.contact;

import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.ServiceResponse;
import event.ContactAction;
import event.ContactEvent;

final class LookupUserListener implements EpnsListener {
    private final PingContactControl contactControl;
    private final String phoneNumber;

    LookupUserListener(final PingContactControl control, final String number) {
        contactControl = control;
        phoneNumber = number;
    }

    public void onSubscribe(final ServiceResponse response) {
        Logger.logDebug("PingContactControl", "lookupAndAddUser result: " + response);
        final String pingId = response.getResult("e_user");

        if (response.isOk()) {
            if (pingId != null) contactControl.addContact(pingId);
            else contactControl.fireEvent(new ContactEvent(ContactAction.contactLookupFailedNoUser, phoneNumber));

        } else {
            // A protocol error goes to the connection's event listener when both exist, and then
            // no contact event is fired; otherwise contactLookupFailed is sent.
            final ProtocolException pe = response.error;

            if (pe != null && PingContactControl.getConnection(contactControl).eventListener != null)
                PingContactControl.getConnection(contactControl).eventListener.onException(pe);
            else contactControl.fireEvent(new ContactEvent(ContactAction.contactLookupFailed, phoneNumber));
        }
    }
}
