/*
 * Slides the current component out and the next one in along one axis, driven by a linear tween
 * from zero to the next component's width or height; start() must run before paint(), and
 * advance() reports false until it has.
 */
package app.anim;

import ui.list.Graphics;

/** A slide from the current component to the next one, sideways (type 0) or upwards (type 1). */
public final class Animation extends Effect {
	private final boolean vertical, forward;
	private final int duration;
	private Tween motion;

	private Animation(boolean vertical, boolean forward, int duration) {
		this.vertical = vertical;
		this.forward = forward;
		this.duration = duration;
	}

	public static Animation create(int type, boolean forward, int duration, boolean drawMenu) {
		return new Animation(type == 1, forward, duration);
	}

	public void start() {
		motion = Tween.createLinear(0, vertical ? next.getHeight() : next.getWidth(), duration);
		// The tween measures elapsed time from this moment, so the slide starts when start() is
		// called.
		motion.startTime = System.currentTimeMillis();
	}

	public boolean advance() {
		return motion != null && !motion.isFinished();
	}

	public void paint(Graphics g) {
		// For a forward horizontal slide with width 240 and a tween value of 60, the current
		// component is drawn 60 pixels left and the next one at 180, reaching 0 when the tween
		// ends.
		int size = vertical ? next.getHeight() : next.getWidth(), d = forward ? motion.getValue() : -motion.getValue();
		slide(g, current, vertical ? next.getY() - current.getY() : next.getX() - current.getX(), -d);
		slide(g, next, 0, (forward ? size : -size) - d);
	}

	/**
	 * Undoes the translation after painting so later drawing is not shifted.
	 */
	private void slide(Graphics g, ui.list.Drawable c, int base, int offset) {
		int dx = vertical ? 0 : base + offset, dy = vertical ? base + offset : 0;
		g.translate(dx, dy);
		c.paintComponent(g);
		g.translate(-dx, -dy);
	}
}
