/*
 * Shows an alert with the given title and message and a single OK button, then moves focus to a
 * name field.
 */
package app.screens;

import app.chatui.AlertDialog;
import resources.Strings;
import ui.list.DialogButton;

final class ShowErrorTask implements Runnable {
    private final ChangeNameScreen screen;
    private final String title;
    private final String message;

    ShowErrorTask(final ChangeNameScreen screen, final String title, final String message) {
        this.screen = screen;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        final AlertDialog alertDialog;
        (alertDialog = new AlertDialog(this.title, this.message)).addButton(new DialogButton(Strings.getInstance().get("ok", "OK")));
        alertDialog.display();
        // Example: a first name of "A" or blank trims to fewer than two characters, so focus goes
        // to the first name; otherwise it goes to the last name.
        if (this.screen.firstNameField.getText().trim().length() < 2) {
            this.screen.firstNameField.focus();
        } else {
            this.screen.lastNameField.focus();
        }
    }
}
