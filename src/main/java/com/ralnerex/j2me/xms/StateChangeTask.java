package com.ralnerex.j2me.xms;

final class StateChangeTask implements Runnable
{
	private final boolean enabled;
	private final RegistrationController owner;

	StateChangeTask(final RegistrationController owner, final boolean enabled)
	{
		this.owner = owner;
		this.enabled = enabled;
	}

	public final void run() {
		this.owner.registrationData.setFacebookReconnect(this.enabled);
		this.owner.setState(RegistrationController.PIN_ENTRY);
	}
}
