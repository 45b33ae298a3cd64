/*
 * The alternative handed to taskQueue with each StoreContactTask. When run, it calls setDirty on
 * the contact store with the persistent flag fixed at construction.
 */
package ping.contact;

import chat.Contact;

final class StoreContactRetryTask implements Runnable {
    private final PingContactControl contactControl;
    private final Contact contact;
    private final boolean persistent;

    StoreContactRetryTask(final PingContactControl control, final Contact ct, final boolean isPersistent) {
        contactControl = control;
        contact = ct;
        persistent = isPersistent;
    }

    public void run() {
        PingContactControl.getContactStore(contactControl).setDirty(persistent);
    }
}
