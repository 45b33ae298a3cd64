/*
 * Checks at most once per interval whether a newer build exists and offers it. checkForUpdate
 * reads the last-check time from the session, downloads the descriptor at the configured URL,
 * pulls its MIDlet-Version line and compares it with the running version. After a successful
 * comparison it saves the check time and, if the server version is newer, posts UpdateDialogTask.
 * startUpdate opens the same URL in the browser and shuts the midlet down when the launch reports
 * success.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import app.util.Logger;
import com.ralnerex.j2me.util.FileDownloader;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ConfigInfo;
import ui.list.UiThread;
import app.common.EpnsCommunicator;

public final class UpdateControl
{
	private static int checkIntervalMillis = 86400000; //24 hours

	/**
	 * Returns null, after logging, when the config key is absent; callers then skip the check or
	 * update.
	 */
	private static String getUpdateUrl() {
		final String url = ConfigInfo.getValue("ralnerex.xms.url");
		if (url == null) {
			Logger.logError("UpdateControl", "Update url doesn't specified in config.properties");
		}
		return url;
	}

	protected static void startUpdate() {
		Logger.logDebug("TAG", "Starting update");
		final String updateUrl;
		if ((updateUrl = getUpdateUrl()) != null && XmsControl.requireInstance().midlet.launchBrowser(updateUrl)) {
			XmsControl.requireInstance().midlet.shutdown();
		}
	}

	public final void checkForUpdate() throws IOException {
		Logger.logDebug("UpdateControl", "Checking how many time passed from last update check...");
		final String lastUpdateDate = XmsControl.requireInstance().client.getSession().getProperty("LAST_UPDATE_CHECK_DATE");
		boolean check;
		// With no stored date the check always runs.
		if (lastUpdateDate != null) {
			final long lastUpdateDateLong = Long.parseLong(lastUpdateDate);
			final long currentTime = System.currentTimeMillis();
			// For example, a check stored 25 hours ago passes the 24-hour interval; one 23 hours
			// ago does not.
			check = (currentTime - lastUpdateDateLong >= checkIntervalMillis);
		}
		else {
			check = true;
		}
		if (check) {
			Logger.logDebug("UpdateControl", "it's time to check for update");
		}
		else {
			Logger.logDebug("UpdateControl", "too early for update check");
		}
		if (check) {
			final String updateUrl;
			if ((updateUrl = getUpdateUrl()) != null) {
				final byte[] file = FileDownloader.downloadFile(updateUrl);
				String serverVersion = null;
				final String jadString = new String(file);
				final int versionPosition = jadString.indexOf("MIDlet-Version:");
				if (versionPosition != -1) {
					final int newLinePosition = jadString.indexOf('\n', versionPosition);
					if (newLinePosition != -1) {
						// Skips the 15 characters of "MIDlet-Version:" and takes the rest of that
						// line; a version on a last line without a newline is not found.
						serverVersion = jadString.substring(versionPosition + 15, newLinePosition).trim();
					}
				}
				if (serverVersion == null) {
					Logger.logError("UpdateControl", "Couldn't find version number in jad file");
				}
				final String clientVersion = XmsControl.requireInstance().midlet.getAppProperty("MIDlet-Version");
				if (serverVersion == null || clientVersion == null) {
					return;
				}
				// The check time is saved only after a successful comparison; a non-numeric part
				// raises NumberFormatException, an IllegalArgumentException, which ends the method
				// without saving, so the next call checks again.
				try {
					final boolean need2Update = isNewerVersion(clientVersion, serverVersion);
					Logger.logDebug("UpdateControl", "Resetting time past from last update check");
					final ClientSession session = XmsControl.requireInstance().client.getSession();
					session.setProperty("LAST_UPDATE_CHECK_DATE", String.valueOf(System.currentTimeMillis()));
					session.save();
					if (need2Update) {
						UiThread.getInstance().post(new UpdateDialogTask(this));
					}
					return;
				}
				catch (IllegalArgumentException ex) {
					return;
				}
			}
		}
	}

	/**
	 * Compares dot-separated numeric parts left to right: client 1.2 against server 1.3 is true,
	 * 1.2 against 1.2.1 is true because the server has an extra part, and 1.2.1 against 1.2 or
	 * equal versions are false.
	 */
	private static boolean isNewerVersion(final String clientVersion, final String serverVersion) {
		boolean needToUpdate = false;
		Logger.logDebug("UpdateControl", "Checking for update, client version - " + clientVersion + " server version - " + serverVersion);
		String s1 = clientVersion.trim();
		String s2 = serverVersion.trim();
		if (s1.length() == 0 || s2.length() == 0) {
			Logger.logError("UpdateControl", "Can't compare versions to take decision about update, empty version string");
			throw new IllegalArgumentException("Empty version string");
		}
		final String[] clientVerParts = EpnsCommunicator.splitString(s1, ".");
		final String[] remoteVerParts = EpnsCommunicator.splitString(s2, ".");
		try {
			for (int i = 0; i < remoteVerParts.length; ++i) {
				if (i >= clientVerParts.length) {
					needToUpdate = true;
					break;
				}
				final int clientVer = Integer.parseInt(clientVerParts[i]);
				final int remoteVer = Integer.parseInt(remoteVerParts[i]);
				if (clientVer != remoteVer) {
					needToUpdate = (remoteVer > clientVer);
					break;
				}
			}
		}
		catch (NumberFormatException ex) {
			Logger.logException("UpdateControl", "Can't compare versions to take decision about update", ex);
			throw ex;
		}
		if (needToUpdate) {
			Logger.logDebug("UpdateControl", "Need to update");
		}
		else {
			Logger.logDebug("UpdateControl", "Don't need to update.");
		}
		return needToUpdate;
	}
}
