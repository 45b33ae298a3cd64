/*
 * Base for effects that move from a current to a next drawable; subclasses supply advance and
 * paint.
 */
package app.anim;

import ui.list.Drawable;
import ui.list.Graphics;

public abstract class Effect implements Animated {
	public Drawable current, next;

	public void start() {
	}

	public abstract boolean advance();

	public abstract void paint(Graphics g);

	public void reset() {
		current = next = null;
	}

	public Effect configure(boolean reverse) {
		return this;
	}
}
