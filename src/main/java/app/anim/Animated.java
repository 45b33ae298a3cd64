package app.anim;

import ui.list.Graphics;

/** Something that changes over time: advance() makes one step (true while it changes), paint(g) draws it. */
public interface Animated {
	boolean advance();

	void paint(Graphics g);
}
