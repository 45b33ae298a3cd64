/*
 * Shows the other options screen and tells it whether the stored verification type is a call; a
 * missing type passes false.
 */
package com.ralnerex.j2me.xms;

import app.screens.OtherOptionsScreen;

final class ShowVerificationTypeTask implements Runnable {

    private final RegistrationFlowControl flowControl;

    ShowVerificationTypeTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        boolean isCall = flowControl.persistence.isVerificationTypeCall();
        flowControl.replaceDialog(new OtherOptionsScreen(isCall), false);
    }
}
