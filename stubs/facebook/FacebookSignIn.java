package facebook;

import java.util.Random;

/**
 * Stand-in for the Facebook sign-in (Facebook's login page and Graph API, which cannot be had here): it signs in as
 * the account that the system property "facebook.account" names ("user id;first name;last name") and gives each
 * sign-in a fresh random access token (the chat server stand-in takes any token as the secret).
 */
public final class FacebookSignIn {
	public final String userId, firstName, lastName, accessToken;

	private FacebookSignIn(String userId, String firstName, String lastName) {
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.accessToken = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36);
	}

	/** The signed-in account; null when none is set, as for a login page never completed. */
	public static FacebookSignIn signIn() {
		String account = System.getProperty("facebook.account");
		int a = account == null ? -1 : account.indexOf(';'), b = a < 0 ? -1 : account.indexOf(';', a + 1);
		return b < 0 ? null : new FacebookSignIn(account.substring(0, a), account.substring(a + 1, b), account.substring(b + 1));
	}
}
