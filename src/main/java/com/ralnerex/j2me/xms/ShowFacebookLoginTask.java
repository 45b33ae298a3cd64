/*
 * Replaces the current view with the Facebook wait screen, without keeping history, and forgets
 * any recorded dialog.
 */
package com.ralnerex.j2me.xms;

import app.screens.FacebookWaitScreen;

final class ShowFacebookLoginTask implements Runnable {

    private final RegistrationFlowControl flowControl;

    ShowFacebookLoginTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        flowControl.replaceDialog(new FacebookWaitScreen(), false);
    }
}
