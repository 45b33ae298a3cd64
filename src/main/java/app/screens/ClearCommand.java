/*
 * Dialog command that deletes one character backward in the conversation's input field and marks
 * the placement consumed, so ConversationScreen.onAction ignores it.
 */
package app.screens;

import app.event.Placement;
import ui.list.DialogButton;

final class ClearCommand extends DialogButton {
    private final ConversationScreen screen;

    ClearCommand(ConversationScreen screen, String label) {
        super(label);
        this.screen = screen;
    }

    public final void onAction(Placement placement) {
        ConversationScreen.getInputField(this.screen).deleteBackward();
        placement.consumed = true;
    }
}
