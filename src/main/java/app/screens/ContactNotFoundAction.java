/*
 * UI-thread task, queued by the error command when the content list no longer holds the footer
 * placeholder, that hands the notification label and footer placeholder to addFieldToForm with no
 * animation.
 */
package app.screens;

final class ContactNotFoundAction implements Runnable {
    private final ConversationScreen screen;

    ContactNotFoundAction(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.addFieldToForm(
                ConversationScreen.getContentList(this.screen),
                ConversationScreen.getNotificationLabel(this.screen),
                ConversationScreen.getFooterItem(this.screen),
                null);
    }
}
