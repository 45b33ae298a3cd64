/*
 * Asks on the UI thread whether to download an available update; only the Yes button starts
 * UpdateControl.startUpdate, and Not Now or any other result does nothing.
 */
package com.ralnerex.j2me.xms;

import resources.Strings;
import app.chatui.AlertDialog;
import ui.list.DialogButton;

final class UpdateDialogTask implements Runnable
{
	private final UpdateControl owner;

	UpdateDialogTask(final UpdateControl owner)
	{
		this.owner = owner;
	}

	public final void run() {
		final String caption = Strings.getInstance().getString("updateAvailable", "Update Available");
		final String message = Strings.getInstance().getString("updateText", "There's an update available: would you like to download it?");
		final DialogButton yesButton = new DialogButton(Strings.getInstance().getString("yes", "Yes"));
		final DialogButton notNowButton = new DialogButton(Strings.getInstance().getString("notnow", "Not Now"));
		final AlertDialog dialog = new AlertDialog(caption, message);
		dialog.addButton(yesButton);
		dialog.addButton(notNowButton);
		// show returns the chosen button, compared by identity with the instance added above.
		if (dialog.show() == yesButton) {
			UpdateControl.startUpdate();
		}
	}
}
