package app.chatui;

import ui.list.Drawable;
import ui.list.Form;
import ui.list.UiThread;

/** The space key of a chat screen: typed into the focused component, never taken by the form as fire or a move. */
final class ChatKeys {
	/**
	 * The focused item of the current form, or null when no form is shown.
	 */
	private static Drawable focused() {
		Form f = UiThread.getInstance().getCurrent();
		return f == null ? null : f.getCurrentItem();
	}

	/**
	 * Keys go straight to the focused item.
	 */
	static void keyPressed(int key) {
		Drawable d = focused();
		if (d != null) {
			d.onKeyPress(key);
		}
	}

	static void keyReleased(int key) {
		Drawable d = focused();
		if (d != null) {
			d.onKeyRelease(key);
		}
	}
}
