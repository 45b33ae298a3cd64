/*
 * Reports an undelete result as a contact event carrying the contact id, using the caller's pair
 * of actions: index 0 on failure and index 1 on success. The action name only labels the debug
 * log.
 */
package ping.contact;

import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.ServiceResponse;
import event.ContactAction;
import event.ContactEvent;

final class UndeleteContactListener implements EpnsListener {
    private final PingContactControl contactControl;
    private final String actionName, id;
    private final ContactAction[] actions;

    UndeleteContactListener(final PingContactControl control, final String name, final String contactId, final ContactAction[] response) {
        contactControl = control;
        actionName = name;
        id = contactId;
        actions = response;
    }

    public void onSubscribe(final ServiceResponse response) {
        Logger.logDebug("PingContactControl", "Result for " + actionName + " :: contactId == " + id + ":" + response);

        // On failure, any protocol error is forwarded to the connection's listener and the failure
        // event is still fired, whereas the lookup listeners fire only one of the two.
        if (!response.isOk()) {
            final ProtocolException pe = response.error;
            if (pe != null && PingContactControl.getConnection(contactControl).eventListener != null)
                PingContactControl.getConnection(contactControl).eventListener.onException(pe);
            contactControl.fireEvent(new ContactEvent(actions[0], id));

        } else contactControl.fireEvent(new ContactEvent(actions[1], id));
    }
}
