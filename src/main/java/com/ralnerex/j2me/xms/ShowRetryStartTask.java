/*
 * Restarts the visible flow at the display name screen, the same screen ShowStartScreenTask shows,
 * without keeping history.
 */
package com.ralnerex.j2me.xms;

import app.screens.DisplayNameScreen;

final class ShowRetryStartTask implements Runnable {

    private final RegistrationFlowControl flowControl;

    ShowRetryStartTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        flowControl.replaceDialog(new DisplayNameScreen(), false);
    }
}
