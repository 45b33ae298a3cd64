/*
 * Shows the reconnect screen for the verification state, replacing the current view without
 * keeping history.
 */
package com.ralnerex.j2me.xms;

import app.screens.ReconnectScreen;

final class ShowVerificationTask implements Runnable {

    private final RegistrationFlowControl flowControl;

    ShowVerificationTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        flowControl.replaceDialog(new ReconnectScreen(), false);
    }
}
