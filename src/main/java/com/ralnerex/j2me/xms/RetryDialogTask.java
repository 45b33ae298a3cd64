/*
 * Only dismisses the flow's current dialog, if one is recorded; it shows nothing new.
 */
package com.ralnerex.j2me.xms;

final class RetryDialogTask implements Runnable {
    private final RegistrationFlowControl flowControl;

    RetryDialogTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        flowControl.cancelDialog();
    }
}
