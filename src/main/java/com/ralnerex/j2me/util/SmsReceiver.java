/*
 * Listener for incoming SMS in a verification flow. A text message whose body equals the expected
 * text, and whose sender matches the expected number on the last eight characters, passes the
 * success text to the verification callback and closes the connection. Any other message leaves
 * the connection open so later messages still arrive. Exceptions are logged, not rethrown.
 */
package com.ralnerex.j2me.util;

import app.util.Logger;
import logging.AnalyticsLogger;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

final class SmsReceiver implements MessageListener {
	
	private final SmsVerification verification;

	SmsReceiver(SmsVerification verification) {
		this.verification = verification;
	}

	public void notifyIncomingMessage(MessageConnection msgcon) {
		
		final String TAG = "SMSUtil";
		boolean verified = false;
		try {
			Logger.logDebug(TAG, "Got sms message");
			Message msg = msgcon.receive();
			Logger.logDebug(TAG, "content: " + msg);

			if (msg instanceof TextMessage) {
				String address = msg.getAddress();
				if (address.indexOf("sms://") == 0 && address.length() > 6) {
					address = address.substring(6);
				}
				
				String payloadText = ((TextMessage) msg).getPayloadText();
				Logger.logDebug("SMSVerifier", "SMS reseived, address: " + address);
				Logger.logDebug("SMSVerifier", "Expecting, address: " + verification.phoneNumber);
				if (payloadText.equals(verification.expectedText)) {
					if (verification.phoneNumber != null) {
						// only the last eight digits of both numbers are compared
						String expectedTail = SmsVerification.lastEightDigits(verification.phoneNumber);
						// Example: expected "0123456789" and sender "+990123456789" both give
						// "23456789" and match. If the expected number is shorter than eight
						// characters, its tail is null and only a null address would match.
						if (expectedTail != null ? expectedTail.equals(SmsVerification.lastEightDigits(address)) : address == null) {
							verified = true;
							payloadText = verification.successText;
						} else {
							// A mismatch is only recorded as an analytics event; the callback is
							// not called.
							AnalyticsLogger.getInstance().onRoute("Client SMS Failed", "Phone number mismatch", "SMSVerifier");
						}
					} else {
						AnalyticsLogger.getInstance().onRoute("Client SMS Failed", "Phone number mismatch", "SMSVerifier");
					}
				}
				if (verified) {
					Logger.logDebug("SMSVerifier", "SMS received: " + payloadText);
					// The callback receives the success text, not the message body.
					verification.callback.onNotice(payloadText);
				}
			}
		} catch (Exception ex) {
			Logger.logException(TAG, "Error while receiving sms", ex);
		} finally {
			try {
				// the connection listens on until the expected message has come
				if (verified) {
					msgcon.close();
				}
			} catch (IOException ex) {
				// ignore
			}
		}
	}
}
