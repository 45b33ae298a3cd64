package app.chatui;

import app.util.Border;

/** A two-pixel line border (focus). */
public final class IntValue extends Border {
	public IntValue(int color) {
		super(color, color, 2);
	}
}
