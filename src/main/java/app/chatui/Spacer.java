package app.chatui;

import app.geom.Size;
import ui.list.Drawable;

/** An empty place of the given size, holding the place of a component that is not shown. */
public final class Spacer extends Drawable {
	public Spacer(int size) {
		setPreferredSize(new Size(size, size));
		// Takes no focus and is transparent, so it only fills room.
		focusable = false;
		opaque = false;
	}
}
