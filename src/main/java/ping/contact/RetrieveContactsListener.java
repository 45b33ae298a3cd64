package ping.contact;

import app.common.EpnsListener;
import app.contact.ContactMapper;
import com.ralnerex.sdk.ServiceResponse;

final class RetrieveContactsListener implements EpnsListener {
    private final String userId;
    private final PingContactControl contactControl;

    RetrieveContactsListener(final PingContactControl control, final String id) {
        contactControl = control;
        userId = id;
    }

    public void onSubscribe(final ServiceResponse response) {
        if (response.isOk()) {
            contactControl.ignoreUser(userId);

            synchronized(PingContactControl.getRetrieveLock(contactControl)) {
                PingContactControl.markContactsLoaded(contactControl);
                PingContactControl.getRetrieveLock(contactControl).notifyAll();
            }

            PingContactControl.saveLastRetrieveTimestamp(contactControl, System.currentTimeMillis());
            PingContactControl.savePropertiesHash(contactControl, ContactMapper.fieldsHash());
        }
    }
}
