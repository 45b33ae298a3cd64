/*
 * Lays out the children side by side across the container's inner width, each getting the full
 * inner height. Constraints are kept in a table keyed by child, so a child added without a
 * LayoutConstraint shares whatever percentage the others leave.
 */
package ui.grid;

import app.geom.Size;
import java.util.Hashtable;
import theme.Style;
import ui.layout.LayoutManager;
import ui.list.Container;
import ui.list.Drawable;

/** A table of one row: each cell takes the width percentage of its constraint, cells without one share the rest. */
public final class RowLayout extends LayoutManager {
	private final Hashtable constraints = new Hashtable();

	public static LayoutConstraint create() {
		return new LayoutConstraint();
	}

	public void addLayoutComponent(Object constraint, Drawable c) {
		// Other constraint objects, null included, are not recorded.
		if (constraint instanceof LayoutConstraint) {
			constraints.put(c, constraint);
		}
	}

	public void removeLayoutComponent(Drawable c) {
		constraints.remove(c);
	}

	private int percent(Drawable c) {
		LayoutConstraint lc = (LayoutConstraint) constraints.get(c);
		return lc == null ? -1 : lc.widthPercentage;
	}

	public void layoutContainer(Container p) {
		Style s = p.getStyle();
		int n = p.getChildCount(), x = s.getPadding(1), width = p.getOuterWidth() - x - s.getPadding(3);
		// First pass: rest is 100 minus all fixed percentages, and free counts the children
		// without one.
		int rest = 100, free = 0;
		for (int i = 0; i < n; i++) {
			int pc = percent(p.getChild(i));
			rest -= Math.max(pc, 0);
			free += pc < 0 ? 1 : 0;
		}
		for (int i = 0; i < n; i++) {
			Drawable c = p.getChild(i);
			// Example: percentages 50, -1, -1 in width 200 give rest 50 and free 2, so widths 100,
			// 50 and 50; integer division rounds down.
			int pc = percent(c), w = width * (pc < 0 ? rest / free : pc) / 100;
			place(c, x, s.getPadding(0), w, p.getOuterHeight() - s.getPadding(0) - s.getPadding(2));
			x += w;
		}
	}

	public Size preferredLayoutSize(Container p) {
		int w = 0, h = 0;
		for (int i = 0; i < p.getChildCount(); i++) {
			// The preferred width sums the children's outer widths and does not use the
			// percentages.
			w += outerWidth(p.getChild(i));
			h = Math.max(h, outerHeight(p.getChild(i)));
		}
		Style s = p.getStyle();
		return new Size(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
	}
}
