package com.ralnerex.j2me.xms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.common.EpnsListener;
import app.util.Logger;

public final class SettingsPersistency
{
	public boolean optionOne;
	public boolean optionTwo;
	private final EpnsListener storage;

	public SettingsPersistency(final EpnsListener storage) {
		this.optionOne = true;
		this.optionTwo = true;
		this.storage = storage;
		this.load();
	}

	public final void load() {
		final byte[] bytes = this.storage.readBytes("Settings Persistency");
		if (bytes == null) {
			return;
		}
		try {
			final DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
			this.optionOne = is.readBoolean();
			this.optionTwo = is.readBoolean();
		}
		catch (Exception ex) {
			Logger.logException("SettingsPersistency", "Unable to load persistent settings", ex);
		}
	}

	public final void save() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream os = new DataOutputStream(baos);
			os.writeBoolean(this.optionOne);
			os.writeBoolean(this.optionTwo);
			final byte[] bytes = baos.toByteArray();
			this.storage.writeBytes("Settings Persistency", bytes);
		}
		catch (Exception ex) {
			Logger.logException("SettingsPersistency", "Unable to save persistent settings", ex);
		}
	}
}
