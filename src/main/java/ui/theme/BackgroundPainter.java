package ui.theme;

import ui.list.Drawable;
import ui.list.Graphics;

/** Paints a solid background colour behind a component. */
public class BackgroundPainter {
	private final int color;

	public BackgroundPainter(int color) {
		this.color = color;
	}

	public void paint(Graphics g, Drawable c) {
		g.setColor(color);
		g.fillRect(c.getX(), c.getY(), c.getWidth(), c.getHeight());
	}
}
