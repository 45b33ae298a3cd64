/*
 * UI-thread task that applies SleepModeControl's glass pane to the current form, or does nothing
 * when no form is shown.
 */
package com.ralnerex.j2me.xms;

import ui.list.Form;
import app.chatui.Ui;

final class UpdateRendererTask implements Runnable
{
	private final SleepModeControl owner;

	UpdateRendererTask(final SleepModeControl owner)
	{
		this.owner = owner;
	}

	public final void run() {
		final Form painter;
		if ((painter = Ui.getInstance().getCurrentForm()) != null) {
			this.owner.updateRenderer(painter);
		}
	}
}
