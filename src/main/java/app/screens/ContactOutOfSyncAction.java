/*
 * UI-thread task queued by showDeletedNotice: shows the out-of-sync notice, disables and hides the
 * input field, then refreshes the chat screen.
 */
package app.screens;

final class ContactOutOfSyncAction implements Runnable {
    private final ConversationScreen screen;

    ContactOutOfSyncAction(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.showContactOutOfSync();
        this.screen.hideInputField();
        ConversationScreen.getChatScreen(this.screen).refresh();
    }
}
