package app.chatui;

import app.util.Border;

/** Two nested one-pixel lines: an outer and an inner colour. */
public final class DoubleLineBorder extends Border {
	public DoubleLineBorder(int outer, int inner) {
		// Two lines, so the border is two pixels wide.
		super(outer, inner, 2);
	}
}
