/*
 * One focusable row of a ListContainer with no content of its own: sizing and painting bind the
 * container's renderer to this row's model value and use the drawable it returns. Gaining focus
 * writes the row index back as the model's selection. A pointer release or a key press reports a
 * Placement to the container's listeners.
 */
package listview;

import app.common.EpnsListener;
import app.geom.Size;
import app.event.Placement;
import ui.list.Drawable;
import ui.list.Graphics;
import ui.list.UiThread;

final class ListRow extends Drawable {
	private final ListContainer owner;
	/**
	 * Set at creation by syncChildren; refreshIndex recomputes it from the row's position in its
	 * parent.
	 */
	private int index;

	ListRow(ListContainer owner, int index) {
		this.owner = owner;
		this.focusable = true;
		this.index = index;
	}

	public final void refreshIndex() {
		this.index = parent.indexOf(this);
	}

	protected final void focusGained() {
		// This fires the model's selection listeners, whose observer then focuses the child at
		// this index.
		owner.getModel().setIndex(index);
	}

	public final void onShow(Graphics g) {
	}

	public final void onHide(Graphics g) {
	}

	public final void paint(Graphics g) {
		Drawable drawable = owner.rendererOf(owner).bind(owner, owner.getModel(), owner.getModel().getValue(index), index, isSelected());
		// All rows share the renderer, so its bounds are reset to this row's bounds before each
		// paint.
		drawable.setX(getX());
		drawable.setY(getY());
		drawable.setWidth(getWidth());
		drawable.setHeight(getHeight());
		drawable.paintComponent(g);
	}

	public final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		// A release that ends a drag is not reported.
		if(!UiThread.current().isDragActive()) {
			owner.listenersOf(owner).fireEvent(new Placement(owner, x, y));
		}
	}

	public final void onKeyPress(int code) {
		super.onKeyPress(code);
		// Only keys whose action code is 8 are reported.
		if(UiThread.current().getKeyAction(code) == 8) {
			owner.listenersOf(owner).fireEvent(new Placement(owner, code));
		}
	}

	public final Size getContentBounds() {
		EpnsListener model = owner.getModel();
		return owner.rendererOf(owner).bind(owner, model, model.getValue(index), index, isSelected()).getPreferredSize();
	}
}
