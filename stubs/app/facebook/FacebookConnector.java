package app.facebook;

import com.ralnerex.j2me.xms.XmsControl;
import java.util.Random;

/**
 * Stand-in for the Facebook sign-in (Facebook's login page and Graph API, which cannot be had here). It signs in as
 * the Facebook account that the system property "facebook.account" names ("user id;first name;last name"), with a
 * fresh random access token, and hands it to the registration as the login would (the stand-in chat server takes
 * any token). With no account set, the user is left on the wait screen, as on a login page never completed.
 */
public final class FacebookConnector {
	private volatile boolean cancelled;

	public void connect() {
		String account = System.getProperty("facebook.account");
		int a = account == null ? -1 : account.indexOf(';'), b = a < 0 ? -1 : account.indexOf(';', a + 1);
		if (b < 0 || cancelled) {
			return;
		}
		String first = account.substring(a + 1, b), last = account.substring(b + 1);
		String token = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36);
		XmsControl.requireInstance().getDataStore().setFacebookCredentials(token, account.substring(0, a), first + " " + last, first, last);
		XmsControl.requireInstance().getMessageManager().advance();
	}

	/** The user gave up waiting: no sign-in is handed on. */
	public void cancel() {
		cancelled = true;
	}
}
