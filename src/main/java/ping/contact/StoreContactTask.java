package ping.contact;

import chat.Contact2;

final class StoreContactTask implements Runnable {
    private final PingContactControl contactControl;
    private final Contact2 contact;
    private final boolean persistent;

    StoreContactTask(final PingContactControl control, final Contact2 ct, final boolean isPersistent) {
        contactControl = control;
        contact = ct;
        persistent = isPersistent;
    }

    public void run() {
        PingContactControl.getContactStore(contactControl).setDirty(persistent);
    }
}
