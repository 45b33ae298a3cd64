/*
 * Timer task that calls ConversationModel.flush on each run; the model's constructor schedules it.
 */
package app.groupchat;

import java.util.TimerTask;

final class SyncTask extends TimerTask {
	private final ConversationModel model;

	SyncTask(ConversationModel model) {
		this.model = model;
		}

	public final void run() {
		model.flush();
		}
}
