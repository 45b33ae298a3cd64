package ui.layout;

import app.geom.Size;
import ui.list.Container;
import ui.list.Drawable;

/** Places the children of a container and tells the container's preferred size. */
public abstract class LayoutManager {
	public abstract void layoutContainer(Container parent);

	public abstract Size preferredLayoutSize(Container parent);

	public void addLayoutComponent(Object constraint, Drawable c) {
	}

	public void removeLayoutComponent(Drawable c) {
	}

	/** The constraint c was added with. */
	public Object getConstraint(Drawable c) {
		return null;
	}

	/** Gives c the box x, y, w, h minus its margins. */
	protected static void place(Drawable c, int x, int y, int w, int h) {
		theme.Style m = c.getStyle();
		c.setX(x + m.getMargin(1));
		c.setY(y + m.getMargin(0));
		c.setWidth(Math.max(0, w - m.getMargin(1) - m.getMargin(3)));
		c.setHeight(Math.max(0, h - m.getMargin(0) - m.getMargin(2)));
		c.getPreferredSize(); // measured at the width given (wrapped text), for the heights of the next layout
	}

	protected static int outerWidth(Drawable c) {
		return c == null ? 0 : c.getContentWidth() + c.getStyle().getMargin(1) + c.getStyle().getMargin(3);
	}

	protected static int outerHeight(Drawable c) {
		return c == null ? 0 : c.getContentHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2);
	}
}
