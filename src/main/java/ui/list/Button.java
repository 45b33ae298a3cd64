/*
 * Makes a label pressable: a FIRE key press marks it pressed, and the matching release, or a
 * direct call to notifyPressed, delivers the action. A command is first dispatched to the
 * enclosing form, and the listener is told only if that dispatch left the event unconsumed.
 */
package ui.list;

import app.event.Placement;
import app.event.PlacementListener;

/** A label that can be pressed (pointer click or FIRE): it runs its command on its form and tells its listener. */
public class Button extends Label {
	private DialogButton command;
	private PlacementListener listener;

	public Button(String text) {
		super(text);
		name = "Button";
		focusable = true;
	}

	public Button(String text, Image2 icon) {
		this(text);
		setImage(icon);
	}

	public Button(DialogButton command) {
		this(command.label, command.icon);
		this.command = command;
	}

	public DialogButton getButton() {
		return command;
	}

	public void setListener(PlacementListener listener) {
		this.listener = listener;
	}

	public void onKeyPress(int key) {
		// Game action 8 is the FIRE key; other keys are passed over.
		if (UiThread.getInstance().getGameAction(key) == 8) {
			pressed = true;
			repaint();
		}
	}

	public void onKeyRelease(int key) {
		// Fires only after a matching press, so a release without a press on this button is
		// ignored.
		if (UiThread.getInstance().getGameAction(key) == 8 && pressed) {
			pressed = false;
			notifyPressed();
		}
	}

	protected void notifyPressed() {
		repaint();
		Placement evt = command != null ? new Placement(command, this, -1, -1) : new Placement(this);
		Form f = getForm();
		if (command != null && f != null) {
			f.dispatchCommand(command, evt);
		}
		// A command handler that consumed the event keeps it from the listener.
		if (listener != null && !evt.consumed) {
			listener.onAction(evt);
		}
	}
}
