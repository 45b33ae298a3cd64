/*
 * Runnable that shows the chat screen of the AddContactScreen that owns the given
 * SessionStateListener.
 */
package app.screens;

final class RefreshTask implements Runnable {
    private final SessionStateListener owner;

    RefreshTask(final SessionStateListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.chatScreen.show();
    }
}
