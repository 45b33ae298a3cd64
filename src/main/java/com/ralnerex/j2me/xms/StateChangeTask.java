/*
 * Stores the Facebook reconnect flag in the registration data, then moves the controller to the
 * PIN-entry state; SessionStartTask later reads that flag.
 */
package com.ralnerex.j2me.xms;

final class StateChangeTask implements Runnable
{
	private final boolean facebookReconnect;
	private final RegistrationController owner;

	StateChangeTask(final RegistrationController owner, final boolean facebookReconnect)
	{
		this.owner = owner;
		this.facebookReconnect = facebookReconnect;
	}

	public final void run() {
		this.owner.registrationData.setFacebookReconnect(this.facebookReconnect);
		this.owner.setState(RegistrationController.PIN_ENTRY);
	}
}
