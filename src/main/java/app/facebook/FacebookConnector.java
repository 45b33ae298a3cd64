package app.facebook;

import com.ralnerex.j2me.xms.XmsControl;
import facebook.FacebookSignIn;

/** Signs the user in with Facebook (run by FacebookWaitScreen on its own thread) and hands the account to the
 * registration, which goes on with it (RegistrationController.advance). */
public final class FacebookConnector {
	/**
	 * volatile because cancel is called from a thread other than connect's.
	 */
	private volatile boolean cancelled;

	public void connect() {
		FacebookSignIn account = FacebookSignIn.signIn();
		// A null account or a cancel during sign-in hands nothing on.
		if (account != null && !cancelled) {
			XmsControl.requireInstance().getDataStore().setFacebookCredentials(account.accessToken, account.userId,
					account.firstName + " " + account.lastName, account.firstName, account.lastName);
			XmsControl.requireInstance().getRegistrationController().advance();
		}
	}

	/** The user gave up waiting: no sign-in is handed on. */
	public void cancel() {
		cancelled = true;
	}
}
