/*
 * Starts phone verification in the background. It first ensures an access token and saves the
 * name, then tries direct verification, then an SMS that the app sends to its own number and
 * listens for, and falls back to a server-requested code whenever that route is not available.
 * Error ALREADY_REGISTERED counts as success, and other failures go to the controller's handlers.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import app.account.ServerErrorException;
import app.common.EpnsCommunicator;
import app.util.EncodingUtil;
import app.util.Logger;
import app.util.SecurityUtils;
import com.ralnerex.j2me.util.SmsUtil;
import com.ralnerex.j2me.util.SmsVerification;
import com.ralnerex.sdk.ProtocolException;

final class SendVerificationTask implements Runnable {
    
    private final RegistrationController controller;
    private final boolean callVerification;
    
    SendVerificationTask(final RegistrationController controller, final boolean callVerification) {
        this.controller = controller;
        this.callVerification = callVerification;
    }

    public void run() {
        try {
            controller.ensureAccessToken();
            controller.storeAuthDigest();

            final String fullPhoneNumber = controller.registrationData.getFullPhoneNumber();
            
            // When the IMEI system property is absent, the SMS route is skipped and a code is
            // requested from the server.
            final boolean onEmulator = System.getProperty("com.nokia.mid.imei") == null;
            if (onEmulator) {
                Logger.logDebug("RegistrationControl", "Running on emulator (sending SMS is not supported).");
                controller.requestVerificationCode(fullPhoneNumber, callVerification);
                return;
            }

            try {
                controller.service.connectSynchronously();

                // The connect may block, so the task stops if the state has moved on, for example
                // after a cancel.
                if(controller.state != RegistrationController.SENDING_SMS) return;

                if (controller.service.directVerification(fullPhoneNumber)) {
                    controller.onRegistrationSuccess();
                    return;
                }

                String digest = null;
                try {
                    digest = controller.service.requestClientCode(fullPhoneNumber, callVerification);
                } catch (final ProtocolException e) {
                    // Error 332, logged below as an operation that is not allowed, is swallowed
                    // and leaves digest null, which leads to the server-code fallback; any other
                    // error is rethrown to the catch below.
                    if (332 != e.getErrorId()) {
                        Logger.logDebug("RegistrationControl", "Request failed! error id: " + e.getErrorId()
                                + ", error code: " + e.getErrorCode());
                        throw e;
                    }
                    Logger.logDebug("RegistrationControl", "Request failed! Operation not allowed.");
                }

                if (digest != null) {

                    // The MD5 hex of the digest is the SMS body, and it is also passed to
                    // SmsVerification to match the incoming message.
                    final String hash = SecurityUtils.md5Hex(digest);

                    final String[] credentials = EpnsCommunicator.splitString(controller.service.getSession()
                        .getProperty("access_token"), "|");

                    // The access token must split on '|' into exactly three parts, for example
                    // "a|b|c", and the third part is the key used to sign the digest.
                    if (credentials.length != 3) {
                        throw new IllegalArgumentException("accessToken should contain 3 parts");
                    }
                    final String encodedDigest = SecurityUtils.signBytes(credentials[2], EncodingUtil.stringToBytes(digest));

                    controller.pendingLogin = new SmsVerification(controller, fullPhoneNumber, hash, encodedDigest);

                    boolean listeningForSms = false;
                    // register sms receiver
                    listeningForSms = SmsUtil.getInstance().listenForSms(controller.pendingLogin);
                    boolean smsSent = false;
                    if (listeningForSms) {
                        smsSent = SmsUtil.getInstance().sendSms(fullPhoneNumber, hash);
                    }
                    // On success the code type becomes SMS and the five-minute timeout starts;
                    // otherwise the pending verification is cancelled and a server code is
                    // requested.
                    if (smsSent) {
                        controller.registrationData.setVerificationType(false);

                        // start timeout
                        controller.startTimeout();
                        controller.setState(RegistrationController.AUTHORIZING_SMS_LISTENER);
                    } else {
                        controller.cancelPending();
                    }
                    if (!smsSent) {
                        controller.requestVerificationCode(fullPhoneNumber, callVerification);
                    }
                    return;
                }

                // Can happen in case of protocol error 332
                controller.requestVerificationCode(fullPhoneNumber, callVerification);

            } catch (final IOException e) {
                // An HTTP 404 from the server also falls back to the server-requested code instead
                // of being reported as an error.
                if (e instanceof ServerErrorException
                        && 404 == ((ServerErrorException) e).getStatusCode()) {
                    controller.requestVerificationCode(fullPhoneNumber, callVerification);
                    return;
                } else {
                    controller.handleIoError(e);
                    return;
                }
            } catch (final ProtocolException e) {
                if (e.getErrorId() == RegistrationController.ALREADY_REGISTERED) {
                    controller.onRegistrationSuccess();
                    return;
                } else {
                    controller.handleProtocolError(e);
                    return;
                }
            }
        } catch (final IOException e) {
            // Catches failures from ensureAccessToken and storeAuthDigest, which run outside the
            // inner try.
            controller.handleIoError(e);
        } catch (final ProtocolException e) {
            if (e.getErrorId() == RegistrationController.ALREADY_REGISTERED) {
                controller.onRegistrationSuccess();
            } else {
                controller.handleProtocolError(e);
            }
        }
    }
}
