package ui.list;

import app.event.Placement;

/** A command: a named (optionally iconed, numbered) action shown on a soft key, a menu or a button. */
public class DialogButton {
	public final String label;
	public final Image2 icon;
	/**
	 * 0 when no id is given.
	 */
	public final int id;

	public DialogButton(String label) {
		this(label, null, 0);
	}

	public DialogButton(String label, Image2 icon) {
		this(label, icon, 0);
	}

	public DialogButton(String label, int id) {
		this(label, null, id);
	}

	/**
	 * A char id is stored as its character code, e.g. '1' as 49.
	 */
	public DialogButton(String label, char id) {
		this(label, null, id);
	}

	private DialogButton(String label, Image2 icon, int id) {
		this.label = label;
		this.icon = icon;
		this.id = id;
	}

	/** Called when the command runs; consuming the event (consumed = true) keeps it from the form's listeners. */
	public void actionPerformed(Placement evt) {
		// Subclasses override onAction, or actionPerformed itself.
		onAction(evt);
	}

	public void onAction(Placement evt) {
	}

	public String toString() {
		return label;
	}
}
