/*
 * Runnable that reloads the selectable contact list. SelectContactsScreen posts it to the UI
 * thread when a non-group contact event arrives.
 */
package app.screens;

final class RefreshSelectionTask implements Runnable {
    private final SelectContactsScreen screen;

    RefreshSelectionTask(final SelectContactsScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.contactList.reloadContacts();
    }
}
