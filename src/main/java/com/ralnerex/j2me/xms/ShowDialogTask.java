/*
 * Swaps in a new modeless dialog: the previous one is dismissed first, then the new one is
 * recorded as current and shown.
 */
package com.ralnerex.j2me.xms;

import ui.list.Dialog;

final class ShowDialogTask implements Runnable {

    private final Dialog dialog;
    private final RegistrationFlowControl flowControl;

    ShowDialogTask(RegistrationFlowControl flowControl,
                   Dialog dialog2) {
        this.flowControl = flowControl;
        this.dialog = dialog2;
    }

    public final void run() {
        flowControl.cancelDialog();
        flowControl.currentDialog = this.dialog;
        dialog.showModeless();
    }
}
