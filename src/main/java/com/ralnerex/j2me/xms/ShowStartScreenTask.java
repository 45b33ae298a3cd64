/*
 * Shows the display name screen when the flow starts, without keeping history, and clears the
 * recorded dialog reference.
 */
package com.ralnerex.j2me.xms;

import app.screens.DisplayNameScreen;

final class ShowStartScreenTask implements Runnable {

    private final RegistrationFlowControl flowControl;

    ShowStartScreenTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        flowControl.replaceDialog(new DisplayNameScreen(), false);
    }
}
