/*
 * On a successful retrieve, adds the request key to the ignore list, sets contactsLoaded under
 * retrieveLock and wakes waiters, then saves the current time and mapper-field hash.
 * isContactsUpToDate then treats the list as fresh until 15 days pass or the hash changes. A
 * failed reply changes nothing.
 */
package ping.contact;

import app.common.EpnsListener;
import app.contact.ContactMapper;
import com.ralnerex.sdk.ServiceResponse;

final class RetrieveContactsListener implements EpnsListener {
    private final String requestId;
    private final PingContactControl contactControl;

    RetrieveContactsListener(final PingContactControl control, final String id) {
        contactControl = control;
        requestId = id;
    }

    public void onSubscribe(final ServiceResponse response) {
        if (response.isOk()) {
            contactControl.ignoreRequest(requestId);

            synchronized(PingContactControl.getRetrieveLock(contactControl)) {
                PingContactControl.markContactsLoaded(contactControl);
                PingContactControl.getRetrieveLock(contactControl).notifyAll();
            }

            PingContactControl.saveLastRetrieveTimestamp(contactControl, System.currentTimeMillis());
            PingContactControl.savePropertiesHash(contactControl, ContactMapper.fieldsHash());
        }
    }
}
