/*
 * Arranges a container's children either around a centre region or one after another in a line. In
 * border mode, addLayoutComponent records up to five children by constraint string, and
 * layoutContainer cuts the padded box into parts: north and south take full-width strips first,
 * west and east then take the height left between them, and the centre gets the rest. In axis mode
 * the five slots are not read and the children are taken from the container in order.
 * preferredLayoutSize repeats the same arithmetic to report the size this placement needs, padding
 * included.
 */
package layout;

import app.geom.Size;
import theme.Style;
import ui.layout.LayoutManager;
import ui.list.Container;
import ui.list.Drawable;

/** Border layout when made without an axis (children added as "North", "South", "East", "West", "Center");
 * box layout along the axis given to the constructor (1 = a row, 2 = a column). */
public class BorderLayout extends LayoutManager {
	/** Non-zero: the center child keeps its preferred size and is centred. */
	public int centerBehavior;
	/** 0: border layout, 1: a row, 2: a column. */
	public final int axis;
	private Drawable north, south, east, west, center;

	public BorderLayout() {
		this(0);
	}

	public BorderLayout(int axis) {
		this.axis = axis;
	}

	/**
	 * Any constraint other than the four side names, null included, makes c the centre; a second
	 * child with the same constraint replaces the first in its slot.
	 */
	public void addLayoutComponent(Object constraint, Drawable c) {
		if ("North".equals(constraint)) {
			north = c;
		} else if ("South".equals(constraint)) {
			south = c;
		} else if ("East".equals(constraint)) {
			east = c;
		} else if ("West".equals(constraint)) {
			west = c;
		} else {
			center = c;
		}
	}

	/**
	 * Compares each slot by identity, so a child held in no slot leaves all five unchanged.
	 */
	public void removeLayoutComponent(Drawable c) {
		north = north == c ? null : north;
		south = south == c ? null : south;
		east = east == c ? null : east;
		west = west == c ? null : west;
		center = center == c ? null : center;
	}

	public Object getConstraint(Drawable c) {
		return c == north ? "North" : c == south ? "South" : c == east ? "East" : c == west ? "West" : c == center ? "Center" : null;
	}

	public void layoutContainer(Container p) {
		Style s = p.getStyle();
		// t and l are the top and left edges, b and r the bottom and right edges; padding indices
		// follow Style's sides 0 top, 1 left, 2 bottom, 3 right.
		int t = s.getPadding(0), l = s.getPadding(1);
		// getOuterHeight can exceed the visible height of a scrollable container, so b may lie
		// below the visible area.
		int b = p.getOuterHeight() - s.getPadding(2), r = p.getOuterWidth() - s.getPadding(3);
		if (axis != 0) {
			for (int i = 0; i < p.getChildCount(); i++) {
				Drawable c = p.getChild(i);
				if (axis == 1) {
					// In a row each child gets its own outer width and the full inner height; with
					// left padding 4 and widths 30 and 50 the children start at x 4 and 34.
					place(c, l, t, outerWidth(c), b - t);
					l += outerWidth(c);
				} else {
					place(c, l, t, r - l, outerHeight(c));
					t += outerHeight(c);
				}
			}
			return;
		}
		// North and south claim the full width before west and east are placed, so the corners
		// belong to the top and bottom strips.
		if (north != null) {
			place(north, l, t, r - l, outerHeight(north));
			t += outerHeight(north);
		}
		if (south != null) {
			place(south, l, b - outerHeight(south), r - l, outerHeight(south));
			b -= outerHeight(south);
		}
		if (west != null) {
			place(west, l, t, outerWidth(west), b - t);
			l += outerWidth(west);
		}
		if (east != null) {
			place(east, r - outerWidth(east), t, outerWidth(east), b - t);
			r -= outerWidth(east);
		}
		// Example: a centre of outer width 40 in a gap 100 wide gets w 40 and x l + 30; when the
		// gap is narrower, the child is shrunk to fit it.
		if (center != null && centerBehavior != 0) {
			int w = Math.min(outerWidth(center), r - l), h = Math.min(outerHeight(center), b - t);
			place(center, l + (r - l - w) / 2, t + (b - t - h) / 2, w, h);
		} else if (center != null) {
			place(center, l, t, r - l, b - t);
		}
	}

	public Size preferredLayoutSize(Container p) {
		int w = 0, h = 0;
		if (axis != 0) {
			for (int i = 0; i < p.getChildCount(); i++) {
				Drawable c = p.getChild(i);
				w = axis == 1 ? w + outerWidth(c) : Math.max(w, outerWidth(c));
				h = axis == 1 ? Math.max(h, outerHeight(c)) : h + outerHeight(c);
			}
		} else {
			// Width is the widest of north, south and the middle band (west + centre + east);
			// height adds north and south to the tallest of the band. Missing children count as 0.
			w = Math.max(Math.max(outerWidth(north), outerWidth(south)), outerWidth(west) + outerWidth(center) + outerWidth(east));
			h = outerHeight(north) + outerHeight(south) + Math.max(Math.max(outerHeight(west), outerHeight(center)), outerHeight(east));
		}
		Style s = p.getStyle();
		return new Size(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
	}
}
