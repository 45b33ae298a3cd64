/*
 * Sends and listens for SMS text messages on port 1234 through the wireless messaging API. sendSms
 * opens a client connection to the number, sends one text message, closes the connection and
 * reports whether sending raised no exception. listenForSms opens a server connection on the same
 * port and attaches an SmsReceiver for the given verification, leaving the connection open for the
 * receiver to close.
 */
package com.ralnerex.j2me.util;

import app.util.Logger;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsUtil {

	private static final SmsUtil INSTANCE = new SmsUtil();

	public static SmsUtil getInstance() {
		return INSTANCE;
	}

	private SmsUtil() {
	}

	public static boolean sendSms(final String number, final String text) {
		String smsTo = "sms://"+number+":1234";
		final String TAG = "SMSUtil";
		MessageConnection msgcon = null;
		try {
			Logger.logDebug(TAG, "Openning connection to: " + smsTo);
			msgcon = (MessageConnection) Connector.open(smsTo);
			TextMessage textMessage = (TextMessage) msgcon.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setAddress(smsTo);
			textMessage.setPayloadText(text);
			msgcon.send(textMessage);
			Logger.logDebug(TAG, "SMS sent");
			return true;
		} catch (Exception ex) {
			Logger.logException(TAG, "Error while sending sms", ex);
			return false;
		} finally {
			try {
				if (msgcon != null) {
					msgcon.close();
				}
			} catch (IOException ex) {
				// ignore
			}
		}
	}

	/**
	 * Returns true once the listener is registered, not when a message arrives. Only IOException
	 * from opening or registering is caught; other exceptions propagate.
	 */
	public static boolean listenForSms(final SmsVerification verification) {
		final String TAG = "SMSUtil";
		try {
			String smsTo = "sms://:" + "1234";
			Logger.logDebug(TAG, "going to listen sms at: " + smsTo);

			MessageConnection msgcon = (MessageConnection) Connector.open(smsTo);
			
			msgcon.setMessageListener(new SmsReceiver(verification));
			return true;
		} catch (IOException ex) {
			Logger.logException(TAG, "Error while receiving sms", ex);
			return false;
		}
	}

}
