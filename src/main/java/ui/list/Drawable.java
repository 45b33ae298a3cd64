package ui.list;

import app.geom.Rect;
import app.geom.Size;
import resources.Strings;
import theme.Style;

/** A component: a box in its parent (position relative to the parent's content), a style per state (normal,
 * selected, pressed) looked up by its name (UIID), painting, focus, key and pointer hooks, scrolling. */
public class Drawable {
	public final Rect position = new Rect();
	public int scrollX, scrollY;
	public Container parent;
	public boolean focusable = true;
	public boolean initialized, dragging, rtl, rightToLeft, scrollbarVisible = true;
	/** Paints its background. */
	public boolean opaque = true;
	public boolean enabled = true;
	/** The UIID: the name of its style in the theme. */
	public String name = "Component";
	public Drawable nextItem, previousItem;
	boolean scrollable, pressed, focused;
	private boolean visible = true, handlesInput;
	/**
	 * Read once at construction; later changes to the look-and-feel default do not reach existing
	 * components.
	 */
	private boolean smooth = Strings.getInstance().getLookAndFeel().smoothScrolling;
	private Style style, selectedStyle, pressedStyle;
	private Size preferred;
	private boolean fixedSize;
	private int lastX, lastY;

	public int getX() {
		return position.x;
	}

	public int getY() {
		return position.y;
	}

	public int getWidth() {
		return position.size.width;
	}

	public int getHeight() {
		return position.size.height;
	}

	public void setX(int x) {
		position.x = x;
	}

	public void setY(int y) {
		position.y = y;
	}

	public void setWidth(int w) {
		position.size.width = w;
	}

	public void setHeight(int h) {
		position.size.height = h;
	}

	public void setBounds(int x, int y, int w, int h) {
		setX(x);
		setY(y);
		setWidth(w);
		setHeight(h);
	}

	/** Screen position of the origin of its content (own scroll applied). */
	public int getAbsoluteX() {
		// Example: a parent at absolute 10, with x 5 and scrollX 2 here, gives 5 - 2 + 10 = 13.
		return position.x - scrollX + (parent != null ? parent.getAbsoluteX() : 0);
	}

	public int getAbsoluteY() {
		return position.y - scrollY + (parent != null ? parent.getAbsoluteY() : 0);
	}

	final boolean containsPoint(int x, int y) {
		// Adding the scroll back gives the box's own screen position, since getAbsoluteX subtracts
		// it.
		int ax = getAbsoluteX() + scrollX, ay = getAbsoluteY() + scrollY;
		return visible && x >= ax && y >= ay && x < ax + getWidth() && y < ay + getHeight();
	}

	public Size getPreferredSize() {
		// Cached until invalidateLayout(true); a size fixed by setPreferredSize is never cleared.
		if (preferred == null) {
			Size s = getContentBounds();
			preferred = new Size(s.width, s.height);
		}
		return preferred;
	}

	public void setPreferredSize(Size size) {
		preferred = size;
		// null returns to the computed size.
		fixedSize = size != null;
	}

	public void setSize(Size size) {
		setPreferredSize(size);
	}

	/** The preferred size computed from the content (padding included). */
	protected Size getContentBounds() {
		Style s = getStyle();
		return new Size(s.getPadding(1) + s.getPadding(3), s.getPadding(0) + s.getPadding(2));
	}

	public int getPreferredWidth() {
		return getPreferredSize().width;
	}

	/** Preferred width, as the layouts read it. */
	public int getContentWidth() {
		return getPreferredWidth();
	}

	/** Preferred height, as the layouts read it. */
	public int getContentHeight() {
		return getPreferredSize().height;
	}

	public Size getScrollDimension() {
		return getPreferredSize();
	}

	public void invalidateLayout(boolean recalc) {
		if (recalc) {
			// A recalc clears the cached size here and in every ancestor, since their sizes depend
			// on this one.
			if (!fixedSize) {
				preferred = null;
			}
			if (parent != null) {
				parent.invalidateLayout(true);
			}
		}
	}

	public Style getStyle() {
		if (style == null) {
			style = Strings.getInstance().getStyle(name);
		}
		return style;
	}

	public Style getSelectedStyle() {
		if (selectedStyle == null) {
			selectedStyle = Strings.getInstance().getSelectedStyle(name);
		}
		return selectedStyle;
	}

	public Style getFocusStyle() {
		return getSelectedStyle();
	}

	public Style getPressedStyle() {
		if (pressedStyle == null) {
			// The pressed style is read from the selected-style keys.
			pressedStyle = Strings.getInstance().getSelectedStyle(name);
		}
		return pressedStyle;
	}

	public void setPressedStyle(Style s) {
		pressedStyle = s;
	}

	public void setStyle(Style s) {
		style = s;
		invalidateLayout(true);
	}

	/** The style the component paints with in its state. */
	final Style currentStyle() {
		// Pressed wins over focused, and focused over normal.
		return pressed ? getPressedStyle() : focused ? getSelectedStyle() : getStyle();
	}

	public void setName(String uiid) {
		name = uiid;
		style = selectedStyle = pressedStyle = null;
		// Styles are dropped so they are read again for the new UIID; a fixed preferred size
		// survives.
		preferred = fixedSize ? preferred : null;
		repaint();
	}

	public void setStyleName(String uiid) {
		setName(uiid);
	}

	public void setStyle(String uiid) {
		setName(uiid);
	}

	public void setStyleId(String uiid) {
		setName(uiid);
	}

	public Strings getTheme() {
		return Strings.getInstance();
	}

	public void applyStyle(String uiid, Strings theme) {
		name = uiid;
		style = theme.getStyle(uiid);
		// Selected and pressed share one Style object here, so changing one changes the other.
		selectedStyle = pressedStyle = theme.getSelectedStyle(uiid);
		invalidateLayout(true);
	}

	/** Drops the styles so that they are read again from the (changed) theme. */
	public void refresh() {
		style = selectedStyle = pressedStyle = null;
		invalidateLayout(true);
		repaint();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	/** Shows the component focused (selected look) or not. */
	public void setSelected(boolean focused) {
		this.focused = focused;
		repaint();
	}

	public void setFocused(boolean focused) {
		setSelected(focused);
	}

	public void setHighlighted(boolean focused) {
		setSelected(focused);
	}

	public void onFocusChanged(boolean focused) {
		setSelected(focused);
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean isSelected() {
		return isFocused();
	}

	public boolean hasFocus() {
		return isFocused();
	}

	/** True while the component takes the arrow keys itself (no focus traversal). */
	public boolean handlesInput() {
		return handlesInput;
	}

	public void setHandlesInput(boolean handlesInput) {
		this.handlesInput = handlesInput;
	}

	public void requestFocus() {
		Form f = getForm();
		if (f != null) {
			f.setFocus(this);
		}
	}

	public void focus() {
		requestFocus();
	}

	/** Focus gained. */
	protected void focusGained() {
	}

	/** Focus lost. */
	protected void focusLost() {
	}

	/** Called once when its form is shown (or when added to a shown form). */
	protected void initLayout() {
	}

	/** Called after initLayout. */
	protected void onAttach() {
	}

	/** Called when its form goes away or when it is removed from a shown form. */
	protected void onDetach() {
	}

	/** Called after its size and position were set by a layout. */
	protected void onLayoutChanged() {
	}

	/** Resets the pressed and drag state. */
	protected void resetState() {
		pressed = dragging = false;
	}

	public Form getForm() {
		Drawable d = this;
		while (d != null && !(d instanceof Form)) {
			d = d.parent;
		}
		return (Form) d;
	}

	/** Asks the display for a paint; not from a row that a list only paints through (a renderer, in no form). */
	public void repaint() {
		if (visible && getForm() != null) {
			UiThread.getInstance().repaint();
		}
	}

	/** Paints background, content (scrolled) and border, clipped to its box; g is in the parent's coordinates. */
	public final void paintComponent(Graphics g) {
		// Hidden or empty boxes paint nothing, not even a border.
		if (!visible || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// The clip is saved and restored so that siblings painted later are not clipped to this
		// box.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(getX(), getY(), getWidth(), getHeight());
		if (opaque) {
			paintBackground(g);
		}
		Style s = currentStyle();
		g.setFont(s.font);
		g.setColor(s.foregroundColor);
		// Only the content is shifted by the scroll; background, border and scrollbar stay in
		// place.
		g.translate(-scrollX, -scrollY);
		paint(g);
		g.translate(scrollX, scrollY);
		if (s.border != null) {
			paintBorder(g);
		}
		if (isScrollable() && scrollbarVisible && getScrollDimension().height > getHeight()) {
			// The thumb height is proportional to visible/total with a minimum of 8: 100 visible
			// of 400 gives 25. Its offset maps scrollY 0..300 onto 0..75.
			int sh = Math.max(8, getHeight() * getHeight() / getScrollDimension().height);
			g.setColor(0x808080);
			g.fillRect(getX() + getWidth() - 3, getY() + scrollY * (getHeight() - sh) / Math.max(1, getScrollDimension().height - getHeight()), 3, sh);
		}
		g.setClip(cx, cy, cw, ch);
	}

	protected void paintBackground(Graphics g) {
		Style s = currentStyle();
		if (s.painter != null) {
			s.painter.paint(g, this);
		} else if (s.transparency != 0) {
			g.setColor(s.backgroundColor);
			g.fillRect(getX(), getY(), getWidth(), getHeight());
		}
	}

	/** Paints the content at getX(), getY(). */
	public void paint(Graphics g) {
	}

	protected void paintBorder(Graphics g) {
		Style s = currentStyle();
		if (s.border != null) {
			s.border.paint(g, this);
		}
	}

	/** Paints what stands for no content. */
	protected void paintEmpty(Graphics g) {
	}

	protected String describe() {
		return "name = " + name + ", x = " + getX() + ", y = " + getY() + ", width = " + getWidth() + ", height = " + getHeight();
	}

	public String toString() {
		return getClass().getName() + "[" + describe() + "]";
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public boolean isForcedScrollable() {
		return false;
	}

	public boolean isScrollVisible() {
		return scrollbarVisible;
	}

	public boolean isSmoothScrolling() {
		return smooth;
	}

	public void setSmoothScrolling(boolean smooth) {
		this.smooth = smooth;
	}

	public int getAnimationDuration() {
		return 300;
	}

	public void setScrollX(int x) {
		scrollX = x;
		repaint();
	}

	public void setScrollY(int y) {
		// Clamped to 0..(content height - visible height); when the content is shorter, the bound
		// is negative and the result is 0.
		scrollY = Math.max(0, Math.min(y, getScrollDimension().height - getHeight()));
		repaint();
	}

	/** Scrolls so that r (in the content coordinates of c) is visible, here or in the nearest scrollable parent. */
	public void scrollTo(Rect r, Drawable c) {
		if (c != this) {
			// r is moved into this component's content coordinates.
			r = new Rect(r.x + c.getAbsoluteX() - getAbsoluteX(), r.y + c.getAbsoluteY() - getAbsoluteY(), r.size.width, r.size.height);
		}
		if (isScrollable()) {
			// Bottom edge first, then top edge: when r is taller than the view, its top ends up
			// visible.
			if (r.y + r.size.height > scrollY + getHeight()) {
				setScrollY(r.y + r.size.height - getHeight());
			}
			if (r.y < scrollY) {
				setScrollY(r.y);
			}
		} else if (parent != null) {
			parent.scrollTo(r, this);
		}
	}

	/** One animation step; true when it needs a repaint. */
	public boolean updateAnimation() {
		return false;
	}

	/** Stops receiving animation steps. */
	protected void deregisterAnimated() {
		Form f = getForm();
		if (f != null) {
			// Removes this from the form's list of components that get animation steps.
			f.animated.removeElement(this);
		}
	}

	public void onKeyPress(int key) {
	}

	public void onKeyRelease(int key) {
	}

	protected boolean supportsDrag() {
		return false;
	}

	/** Clears the drag state before a new drag. */
	protected void beginDrag() {
		dragging = false;
	}

	/** Pointer pressed at (x, y), screen coordinates. */
	public void pointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
		dragging = false;
		pressed = true;
		repaint();
	}

	/** Pointer dragged to (x, y): scrolls a scrollable component. */
	public void pointerDragged(int x, int y) {
		// Any drag cancels the press, so the release is not a click.
		pressed = false;
		if (isScrollable()) {
			dragging = true;
			// Dragging up (y decreasing) scrolls the content down by the same number of pixels.
			setScrollY(scrollY + lastY - y);
		}
		lastX = x;
		lastY = y;
	}

	/** Pointer released at (x, y): a press without drag inside the component is a click. */
	public void pointerReleased(int x, int y) {
		// Read before the flags are cleared; a release outside the box is not a click.
		boolean click = pressed && !dragging && containsPoint(x, y);
		pressed = dragging = false;
		repaint();
		// A disabled component still shows the press but does not act.
		if (click && enabled) {
			notifyPressed();
		}
	}

	/** The text typed in a native editor for this component. */
	protected void onEditComplete(String text) {
	}

	/** The component was clicked or fired. */
	protected void notifyPressed() {
	}
}
