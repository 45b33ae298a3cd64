/*
 * Shows the verification code screen after a sign-in error, without keeping history.
 */
package com.ralnerex.j2me.xms;

import app.screens.VerificationCodeScreen;

final class ShowSignInErrorTask implements Runnable {
    private final int code;
    private final RegistrationFlowControl flowControl;

    ShowSignInErrorTask(RegistrationFlowControl flowControl, int code) {
        this.flowControl = flowControl;
        this.code = code;
    }

    public final void run() {
        // Only STATE_REGFLOW_ERROR_TOKEN selects the Facebook variant; STATE_REGFLOW_ERROR_SIGN_IN
        // passes false.
        boolean isFacebook = code == RegistrationFlowControl.STATE_REGFLOW_ERROR_TOKEN;
        flowControl.replaceDialog(new VerificationCodeScreen(isFacebook), false);
    }
}
