/*
 * Shows the country selection screen through replaceDialog, with the keepHistory argument worked
 * out from the flow's state.
 */
package com.ralnerex.j2me.xms;

import app.screens.CountrySelectionScreen;

final class ChangeStateTask implements Runnable {

    private final int previousState;
    private final RegistrationFlowControl flowControl;

    ChangeStateTask(RegistrationFlowControl flowControl,
                    int prevState) {
        this.flowControl = flowControl;
        this.previousState = prevState;
    }

    public final void run() {
        // state is read when the task runs, so a posted task may already see the new command;
        // keepHistory is false when state is STATE_NOP or the previous state was STATE_START.
        boolean animate = flowControl.state != RegistrationFlowControl.STATE_NOP
                && previousState != RegistrationFlowControl.STATE_START;

        flowControl.replaceDialog(new CountrySelectionScreen(), animate);
    }
}
