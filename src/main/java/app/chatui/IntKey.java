package app.chatui;

import app.util.Border;

/** A one-pixel line border. */
public final class IntKey extends Border {
	public IntKey(int color) {
		super(color, color, 1);
	}
}
