package app.util;

import ui.list.Drawable;
import ui.list.Graphics;

/** A border painted around a component: one or two lines of given colours and thickness. */
public abstract class Border {
	private final int outer, inner, thickness;

	protected Border(int outer, int inner, int thickness) {
		this.outer = outer;
		this.inner = inner;
		this.thickness = thickness;
	}

	public boolean isTransparent() {
		return false;
	}

	public void paint(Graphics g, Drawable c) {
		int x = c.getX(), y = c.getY(), w = c.getWidth(), h = c.getHeight();
		for (int i = 0; i < thickness; i++) {
			g.setColor(i == 0 ? outer : inner);
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
		}
	}
}
