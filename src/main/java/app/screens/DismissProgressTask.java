/*
 * Runnable that dismisses a progress dialog. ChangeNameScreen.dismissDialog posts it so the dialog
 * is closed on the UI thread.
 */
package app.screens;

import app.chatui.AlertDialog;

final class DismissProgressTask implements Runnable {
    private final AlertDialog dialog;

    DismissProgressTask(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
    }
}
