package ui.list;

import app.event.IndexListener;
import app.event.PositionListener;

/** Follows the model of a list: data changes re-measure it, selection changes repaint it. */
final class ListListener implements PositionListener, IndexListener {
	private final ListBox list;

	ListListener(ListBox list) {
		this.list = list;
	}

	public void onMove(int type, int index) {
		list.reflow(type, index);
	}

	public void onIndexChanged(int index) {
		list.repaint();
	}
}
