/*
 * Shows the address book upload screen for the phonebook flow, without keeping history; any
 * recorded dialog is forgotten, not dismissed.
 */
package com.ralnerex.j2me.xms;

import app.screens.AddressBookUploadScreen;

final class ShowSignInScreenTask implements Runnable {

    private final RegistrationFlowControl flowControl;

    ShowSignInScreenTask(RegistrationFlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public final void run() {
        flowControl.replaceDialog(new AddressBookUploadScreen(), false);
    }
}
