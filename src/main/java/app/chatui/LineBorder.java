package app.chatui;

import app.util.Border;

/** A one-pixel line border. */
public final class LineBorder extends Border {
	public LineBorder(int color) {
		// Both lines share one colour, and the width is one pixel.
		super(color, color, 1);
	}
}
