/*
 * Continues Facebook registration. While registration is unfinished, it reconnects or logs in
 * depending on the stored reconnect flag; once registration is finished, it stores credentials,
 * registers and completes registration. Protocol and I/O failures go to the controller's handlers,
 * and other exceptions propagate.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import com.ralnerex.sdk.ProtocolException;

final class SessionStartTask implements Runnable
{
	private final RegistrationController owner;

	SessionStartTask(final RegistrationController owner)
	{
		this.owner = owner;
	}

	public final void run() {
		try	{
			if (!this.owner.registrationData.isRegistrationFinished()) {
				if (this.owner.registrationData.isFacebookReconnect()) {
					RegistrationController.reconnectWithFacebook(this.owner);
				}
				else {
					RegistrationController.loginWithFacebook(this.owner);
				}
			}
			else {
				this.owner.storeFacebookCredentials();
				this.owner.registerFacebook();
				this.owner.finishRegistration(this.owner.hasTelephoneNumber());
			}
		}
		catch (ProtocolException ex) {
			this.owner.handleProtocolError(ex);
		}
		catch (IOException ex2) {
			this.owner.handleIoError(ex2);
		}
	}
}
