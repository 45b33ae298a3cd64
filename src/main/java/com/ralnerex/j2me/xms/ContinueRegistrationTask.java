/*
 * Background step that advance() queues from CHECK_PHONEBOOK or FULL_NAME: it saves the name, then
 * starts contact discovery, scanning the phonebook only when a telephone number is stored, and
 * hands errors to the controller.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import com.ralnerex.sdk.ProtocolException;

final class ContinueRegistrationTask implements Runnable {
    
    private final RegistrationController controller;
    
    ContinueRegistrationTask(final RegistrationController controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            controller.storeAuthDigest();
            controller.finishRegistration(controller.hasTelephoneNumber());
        } catch (ProtocolException e) {
            controller.handleProtocolError(e);
        } catch (IOException e) {
            controller.handleIoError(e);
        }
    }

}
