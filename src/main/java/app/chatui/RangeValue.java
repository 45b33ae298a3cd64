package app.chatui;

import app.util.Border;

/** Two nested one-pixel lines: an outer and an inner colour. */
public final class RangeValue extends Border {
	public RangeValue(int outer, int inner) {
		super(outer, inner, 2);
	}
}
