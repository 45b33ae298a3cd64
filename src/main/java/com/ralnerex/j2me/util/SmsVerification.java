/*
 * Fixed bundle of what an SMS check expects: the callback, the sender number, the message text and
 * the text to report on success. It also holds the helper that extracts the tail used to compare
 * numbers.
 */
package com.ralnerex.j2me.util;

import app.common.EpnsListener;

public final class SmsVerification {

	public final EpnsListener callback;
	public final String phoneNumber;
	public final String expectedText;
	public final String successText;

	public SmsVerification(EpnsListener callback, String phoneNumber, String expectedText, String successText) {
		this.callback = callback;
		this.phoneNumber = phoneNumber;
		this.expectedText = expectedText;
		this.successText = successText;
	}
	
	public synchronized void finish() {
		
	}
	
	/**
	 * Example: "0123456789" gives "23456789", while null or anything under eight characters gives
	 * null. It takes characters, not only digits.
	 */
	public static String lastEightDigits(String number) {
		if(number != null && number.length() >= 8) {
			return number.substring(number.length()-8);
		} else {
			return null;
		}
	}
}
