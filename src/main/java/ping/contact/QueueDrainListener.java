package ping.contact;

import app.common.EpnsListener;
import app.util.CircularBuffer;
import event.ContactAction;
import event.ContactEvent;
import model.ContactModel;

/**
 * instead of sending contact update event after each store operation, this event fires
 * after all queued tasks completed
 */
final class QueueDrainListener implements EpnsListener {
    private final PingContactControl contactControl;

    QueueDrainListener(final PingContactControl control) {
        contactControl = control;
    }

    /**
     * Runs buffered tasks in removeFirst order, then fires exactly one contactBatchUpdated however
     * many were queued; an empty buffer still fires it.
     */
    public void onNotification(final CircularBuffer buffer) {
        final ContactModel store = PingContactControl.getContactStore(contactControl);

        // flush tasks queue here, persistence storage must be changed before contact update event fire
        while (!buffer.isEmpty()) ((Runnable) buffer.removeFirst()).run();

        contactControl.fireEvent(new ContactEvent(ContactAction.contactBatchUpdated));
    }
}
