/*
 * Queued task that asks again for a verification code for the stored number, with the call flag
 * set to true.
 */
package com.ralnerex.j2me.xms;

public final class RetryVerificationTask implements Runnable {
    
    private final RegistrationController controller;
    
    public RetryVerificationTask(final RegistrationController controller) {
        this.controller = controller;
    }
    
    public void run() {
        controller.requestVerificationCode(controller.registrationData.getFullPhoneNumber(), true);
    }

}
