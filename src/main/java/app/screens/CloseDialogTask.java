/*
 * Runnable that dismisses the given alert dialog. ManualContactAdder posts it to the UI thread
 * once the phone lookup returns.
 */
package app.screens;

import app.chatui.AlertDialog;

final class CloseDialogTask implements Runnable {
    private final AlertDialog dialog;

    CloseDialogTask(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
    }
}
