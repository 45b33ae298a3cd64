/*
 * UI-thread task queued by handleContactState for deleted entries: shows the deleted notice,
 * restores the input area, then refreshes the chat screen.
 */
package app.screens;

final class ContactDeletedCleanup implements Runnable {
    private final ConversationScreen screen;

    ContactDeletedCleanup(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.showContactDeleted();
        this.screen.initInputArea();
        ConversationScreen.getChatScreen(this.screen).refresh();
    }
}
