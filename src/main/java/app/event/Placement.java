/*
 * Carries an action's source, optional target drawable, position and consumed flag to listeners.
 */
package app.event;

import ui.list.DialogButton;
import ui.list.Drawable;

public class Placement {
	public boolean consumed;
	/**
	 * Stays -1 when the constructor gives no relative coordinate.
	 */
	public int x = -1, y = -1;
	public Object source;
	private Object target;

	public Placement(Object view) {
		this.source = view;
	}

	public Placement(Object view, int relativeX) {
		this.source = view;
		this.x = relativeX;
	}

	public Placement(Object view, int relativeX, int relativeY) {
		this.source = view;
		this.x = relativeX;
		this.y = relativeY;
	}

	public Placement(DialogButton button, Drawable drawable, int relativeX, int relativeY) {
		this.source = button;
		this.target = drawable;
		this.x = relativeX;
		this.y = relativeY;
	}

	public final DialogButton getCommand() {
		if (source instanceof DialogButton) {
			return (DialogButton) source;
		}
		return null;
	}

	/**
	 * Prefers the explicit target; otherwise returns the source only if it is a Drawable, else
	 * null.
	 */
	public final Drawable getDrawable() {
		if (target != null) {
			return (Drawable) target;
		} else if (source instanceof Drawable) {
			return (Drawable) source;
		}
		return null;
	}
}
