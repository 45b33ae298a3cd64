/*
 * UI-thread task that rebuilds the conversation's input area and refreshes the chat screen;
 * handleContactState queues it for contacts and groups.
 */
package app.screens;

final class ContactDeletedAction implements Runnable {
    private final ConversationScreen screen;

    ContactDeletedAction(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.initInputArea();
        ConversationScreen.getChatScreen(this.screen).refresh();
    }
}
