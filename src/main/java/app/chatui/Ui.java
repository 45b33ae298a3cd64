package app.chatui;

import resources.Strings;
import ui.list.DialogButton;
import ui.list.UiThread;

/** The navigator: shows a screen in a new host form (its parent is where Back leads), replaces one, keeps the
 * host shown last, and shows messages. */
public final class Ui {
	private static final Ui instance = new Ui();
	private ChatScreen current;

	public static Ui getInstance() {
		return instance;
	}

	/**
	 * init, prepare and reset all just return the single instance.
	 */
	public static Ui init() {
		return instance;
	}

	public static Ui prepare() {
		return instance;
	}

	public static Ui reset() {
		return instance;
	}

	public static void show(Screen screen, ChatScreen parent) {
		// Each call makes a new host whose parent is the given form, so Back returns there.
		show(screen, new ChatScreen(parent), false, false);
	}

	public static void show(Screen screen, ChatScreen parent, boolean animate) {
		show(screen, new ChatScreen(parent), animate, false);
	}

	/** Shows the screen in the given host form. */
	public static void show(Screen screen, ChatScreen host, boolean animate, boolean unused) {
		host.setScreen(screen);
		host.show();
	}

	/** Releases the current screen and shows the next one in its place. */
	public static void replace(Screen current, Screen next, ChatScreen parent) {
		// The current screen is released before the next is shown; the next screen's host has the
		// given parent.
		current.release();
		show(next, parent);
	}

	/** The host form shown last. */
	public void show(ChatScreen current) {
		this.current = current;
	}

	public ChatScreen getCurrentForm() {
		return current;
	}

	public void showMessage(String text) {
		showFlash(text, 0);
	}

	/** Shows the text; it closes after ms milliseconds, or with OK when ms is 0. */
	public void showFlash(String text, long ms) {
		AlertDialog dialog = new AlertDialog(null, text);
		// An ms of zero or less gives an OK button instead of a timer.
		if (ms > 0) {
			new DismissTimer(dialog, ms).start();
		} else {
			dialog.addButton(new DialogButton(Strings.getInstance().get("ok", "OK")));
		}
		dialog.show();
	}

	/** Waits, then closes the dialog on the UI thread. */
	private static final class DismissTimer extends Thread {
		private final AlertDialog dialog;
		private final long ms;

		DismissTimer(AlertDialog dialog, long ms) {
			this.dialog = dialog;
			this.ms = ms;
		}

		public void run() {
			if (ms > 0) {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
				}
				// Posts a copy with ms 0 so that the dismiss runs on the UI thread, not on this
				// one.
				UiThread.getInstance().post(new DismissTimer(dialog, 0));
			} else {
				dialog.dismiss();
			}
		}
	}
}
