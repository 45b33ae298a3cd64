/*
 * Asks the user to confirm exit in a modal dialog with yes and cancel buttons. Only when yes is
 * pressed does it shut down the owning screen's MIDlet. The main tab screen posts it to the UI
 * thread.
 */
package app.screens;

import app.chatui.AlertDialog;
import resources.Strings;
import ui.list.DialogButton;

final class ExitConfirmTask implements Runnable {

    private final MainTabScreen owner;

    ExitConfirmTask(final MainTabScreen owner) {
        this.owner = owner;
    }

    public void run() {
        final Strings strings = Strings.getInstance();
        final String title = strings.get("exit", "Exit");
        final String question = strings.get("exitConfirmationQuestion", "Are you sure?");
        final DialogButton yesButton = new DialogButton(strings.get("yes", "Yes"));
        final DialogButton cancelButton = new DialogButton(strings.get("cancel", "Cancel"));
        AlertDialog dialog = new AlertDialog(title, question);
        dialog.addButton(yesButton);
        dialog.addButton(cancelButton);
        Object result = dialog.show();
        // Compared by identity, so only the yes button instance created above counts; cancel or
        // any other result does nothing.
        if (result == yesButton) {
            owner.midlet.shutdown();
        }
    }
}
