/*
 * Runnable that, when run, hands its error message to the owning AddContactScreen's showError.
 */
package app.screens;

final class ShowLookupErrorTask implements Runnable {
    private final String message;
    private final AddContactScreen owner;

    ShowLookupErrorTask(final AddContactScreen owner, final String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        this.owner.showError(this.message);
    }
}
