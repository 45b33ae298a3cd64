package ui.list;

import app.anim.Effect;
import app.geom.Size;
import java.util.Vector;
import layout.BorderLayout;
import ui.layout.LayoutManager;

/** A component holding children placed by a layout manager; it may scroll its content vertically. */
public class Container extends Drawable {
	/**
	 * The child order is the paint order; getComponentAt searches from the last child, which is on
	 * top.
	 */
	public final Vector children = new Vector();
	private LayoutManager layout;
	private Effect transition;
	/** Laid out for its current children and the size laidWidth x laidHeight. */
	boolean valid;
	int laidWidth, laidHeight;

	public Container() {
		this(new BorderLayout(2));
	}

	public Container(LayoutManager layout) {
		this.layout = layout;
		this.name = "Container";
		this.focusable = false;
	}

	public LayoutManager getLayout() {
		return layout;
	}

	/** A border layout gives the children the container's height: such a container does not scroll. */
	public void setLayout(LayoutManager layout) {
		LayoutManager old = this.layout;
		this.layout = layout;
		// Only a border layout without an axis clears scrolling; it stays off until setScrollable
		// is called.
		scrollable &= !(layout instanceof BorderLayout && ((BorderLayout) layout).axis == 0);
		for (int i = 0; i < children.size(); i++) {
			// Each child carries its constraint from the old layout into the new one, so North
			// stays North.
			layout.addLayoutComponent(old.getConstraint(getChild(i)), getChild(i));
		}
		invalidateLayout(true);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void add(Drawable c) {
		insert(children.size(), null, c);
	}

	public void add(Object constraint, Drawable c) {
		insert(children.size(), constraint, c);
	}

	public void add(int index, Drawable c) {
		insert(index, null, c);
	}

	public void addItem(Drawable c) {
		add(c);
	}

	public void addItem(Object constraint, Drawable c) {
		add(constraint, c);
	}

	final void insert(int index, Object constraint, Drawable c) {
		// A component has one parent, so it leaves the old one (invalidating that one) before it
		// joins here.
		if (c.parent != null) {
			c.parent.remove(c);
		}
		children.insertElementAt(c, index);
		c.parent = this;
		// In a border layout a null constraint means center; a second such child replaces the
		// first as center.
		layout.addLayoutComponent(constraint, c);
		invalidateLayout(true);
		// The child is attached only when this container is already initialised; otherwise it is
		// attached when the form is shown.
		if (initialized) {
			Form.attachTree(c);
		}
		repaint();
	}

	public void remove(Drawable c) {
		// Does nothing when c is not a child.
		if (children.removeElement(c)) {
			layout.removeLayoutComponent(c);
			c.parent = null;
			Form f = getForm();
			if (f != null) {
				f.forget(c);
			}
			Form.detachTree(c);
			invalidateLayout(true);
			repaint();
		}
	}

	public void removeItem(Drawable c) {
		remove(c);
	}

	/** Puts next in the place of current; with an animation, slides from one to the other. */
	public void replaceWith(Drawable current, Drawable next, Effect animation) {
		int i = indexOf(current);
		// The constraint and the index are read before removal, while they still exist; if current
		// is not a child, next goes at the end.
		Object constraint = layout.getConstraint(current);
		remove(current);
		insert(i < 0 ? children.size() : i, constraint, next);
		if (animation != null) {
			// Laid out first so that next has its bounds before the effect starts.
			Form.layoutTree(this);
			animation.current = current;
			animation.next = next;
			animation.start();
			transition = animation;
			Form f = getForm();
			if (f != null) {
				f.registerAnimated(this);
			}
		}
	}

	public boolean updateAnimation() {
		// When advance() returns false the transition ends and the animation steps stop.
		if (transition != null && !transition.advance()) {
			transition = null;
			deregisterAnimated();
		}
		return super.updateAnimation() || transition != null;
	}

	public int getChildCount() {
		return children.size();
	}

	public Drawable getChild(int i) {
		return (Drawable) children.elementAt(i);
	}

	public int indexOf(Drawable c) {
		return children.indexOf(c);
	}

	/** True when c is a child or a descendant. */
	public boolean contains(Drawable c) {
		// The walk starts at c itself; this is not counted as contained in itself.
		for (Drawable d = c; d != null; d = d.parent) {
			if (d.parent == this) {
				return true;
			}
		}
		return false;
	}

	/** The deepest visible component at the screen point (x, y), or this. */
	public Drawable getComponentAt(int x, int y) {
		// The last child is painted last, so it is on top and is searched first; hidden children
		// fail containsPoint.
		for (int i = children.size() - 1; i >= 0; i--) {
			Drawable c = getChild(i);
			if (c.containsPoint(x, y)) {
				return c instanceof Container ? ((Container) c).getComponentAt(x, y) : c;
			}
		}
		return this;
	}

	/** Width taken by the scrollbar at the side. */
	public int getSideGap() {
		// 3 is the width of the bar that paintComponent draws.
		return scrollable && scrollbarVisible ? 3 : 0;
	}

	/** Height taken by a scrollbar at the bottom (there is no horizontal scrolling). */
	public int getBottomGap() {
		return 0;
	}

	/** Width the layout fills. */
	public int getOuterWidth() {
		return getWidth();
	}

	/** Height the layout fills: the preferred height when larger and scrollable. */
	public int getOuterHeight() {
		// When scrollable, the layout uses the preferred height so content below the visible part
		// is laid out and can be scrolled to.
		return scrollable ? Math.max(getHeight(), getPreferredSize().height) : getHeight();
	}

	protected Size getContentBounds() {
		return layout.preferredLayoutSize(this);
	}

	public Size getScrollDimension() {
		return new Size(getWidth(), getOuterHeight());
	}

	public void invalidateLayout(boolean recalc) {
		// recalc clears valid; false leaves it as it is.
		valid &= !recalc;
		super.invalidateLayout(recalc);
	}

	public void invalidate() {
		invalidateLayout(true);
		repaint();
	}

	public void refresh() {
		super.refresh();
		for (int i = 0; i < children.size(); i++) {
			getChild(i).refresh();
		}
	}

	/** Lays out first when the size or the children changed (as for a list renderer, outside any form). */
	public void paint(Graphics g) {
		if (!valid || laidWidth != getWidth() || laidHeight != getHeight()) {
			Form.layoutTree(this);
		}
		// Child positions are relative to this box, so the graphics origin moves to it and back
		// afterwards.
		g.translate(getX(), getY());
		if (transition != null) {
			transition.paint(g);
		} else {
			for (int i = 0; i < children.size(); i++) {
				getChild(i).paintComponent(g);
			}
		}
		g.translate(-getX(), -getY());
	}
}
