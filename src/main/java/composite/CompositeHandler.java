/*
 * Forwards each onBind call to every handler in the array, in array order, with the same Graphics
 * and Rect, so a group of listeners can stand in for one; an empty array makes the call do
 * nothing.
 */
package composite;

import app.common.EpnsListener;
import app.geom.Rect;

import ui.list.Graphics;

public final class CompositeHandler implements EpnsListener {
	public EpnsListener[] handlers;

	public CompositeHandler(EpnsListener[] handlers) {
		this.handlers = handlers;
	}

	public final void onBind(Graphics g, Rect r) {
		for(int i = 0; i < handlers.length; i++) {
			handlers[i].onBind(g, r);
		}
	}
}
