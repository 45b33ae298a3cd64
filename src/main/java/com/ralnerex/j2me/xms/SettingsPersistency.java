/*
 * Keeps the sound and vibration switches, both true by default, in a two-byte record named
 * "Settings Persistency", loading it on construction.
 */
package com.ralnerex.j2me.xms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.common.EpnsListener;
import app.util.Logger;

public final class SettingsPersistency
{
	public boolean soundEnabled;
	public boolean vibrationEnabled;
	private final EpnsListener storage;

	public SettingsPersistency(final EpnsListener storage) {
		this.soundEnabled = true;
		this.vibrationEnabled = true;
		this.storage = storage;
		this.load();
	}

	public final void load() {
		// A missing record keeps the defaults.
		final byte[] bytes = this.storage.readBytes("Settings Persistency");
		if (bytes == null) {
			return;
		}
		try {
			final DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
			// Read order must match save; a one-byte record sets sound, then fails on vibration,
			// which keeps its default, and the failure is only logged.
			this.soundEnabled = is.readBoolean();
			this.vibrationEnabled = is.readBoolean();
		}
		catch (Exception ex) {
			Logger.logException("SettingsPersistency", "Unable to load persistent settings", ex);
		}
	}

	public final void save() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream os = new DataOutputStream(baos);
			// Sound first, then vibration, as load expects.
			os.writeBoolean(this.soundEnabled);
			os.writeBoolean(this.vibrationEnabled);
			final byte[] bytes = baos.toByteArray();
			this.storage.writeBytes("Settings Persistency", bytes);
		}
		catch (Exception ex) {
			Logger.logException("SettingsPersistency", "Unable to save persistent settings", ex);
		}
	}
}
