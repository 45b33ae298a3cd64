package app.chatui;

import app.util.Border;

/** A two-pixel line border (focus). */
public final class ThickLineBorder extends Border {
	public ThickLineBorder(int color) {
		// One colour for both lines, two pixels wide.
		super(color, color, 2);
	}
}
