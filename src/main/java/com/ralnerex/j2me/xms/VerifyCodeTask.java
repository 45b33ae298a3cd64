/*
 * Checks one verification code with the server while holding the controller's lock, so checks
 * never overlap. Success finishes registration. Connection errors, rejected codes and other
 * protocol errors each lead to a different listener level or state change, depending on the
 * current state and the verification type.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import com.ralnerex.sdk.ProtocolException;

final class VerifyCodeTask implements Runnable {

    private final RegistrationController controller;
    private final String code;

    VerifyCodeTask(final RegistrationController controller, final String code) {
        this.controller = controller;
        this.code = code;
    }

    public void run() {
        synchronized (controller.lock) {
            // Exceptions are stored instead of handled in the catch blocks, so the single if-chain
            // below picks exactly one outcome.
            boolean result = false;
            IOException io = null;
            ProtocolException pe = null;
            try {
                final String phone = controller.registrationData.getFullPhoneNumber();
                result = controller.service.verifyCode(phone, code);
            } catch (final IOException e) {
                io = e;
            } catch (final ProtocolException e) {
                pe = e;
            }
            if (result) {
                controller.onRegistrationSuccess();
            } else if (io != null) {
                // In the waiting states an IO error only reports a connection failure, and the
                // user can retry; while an SMS listener is active, onSync moves to
                // AUTO_PIN_TIMEOUT.
                if (controller.state == RegistrationController.WAITING_FOR_SMS
                        || controller.state == RegistrationController.AUTO_PIN_TIMEOUT) {
                    controller.onConnectionFailure(io);
                } else if (controller.state == RegistrationController.AUTHORIZING_SMS_LISTENER) {
                    controller.onSync();
                }
            } else if (pe != null && pe.getErrorId() != RegistrationController.ERROR_PIN) {
                controller.listener.onLevel(6);
                XmsControl.requireInstance().errorHandler.isAllowed(pe);
            } else if (controller.registrationData.isVerificationTypeCall()) {
                controller.listener.onLevel(RegistrationFlowControl.LEVEL_VERIFICATION_ERROR);
            } else {
                controller.onSync();
            }
        }
    }
}
