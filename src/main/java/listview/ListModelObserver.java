/*
 * Routes model events back to one ListContainer: any item change resizes its rows, and a selection
 * change focuses the matching row when that row exists.
 */
package listview;

import app.event.IndexListener;
import app.event.PositionListener;

final class ListModelObserver implements PositionListener, IndexListener {
	private final ListContainer owner;
	ListModelObserver(ListContainer owner) {
		this.owner = owner;
	}
	public final void onMove(int from, int to) {
		// The from and to values are not needed, because syncChildren compares the row count with
		// the model size.
		ListContainer.syncChildrenOf(owner);
	}
	public final void onIndexChanged(int index) {
		if(index >= 0 && index < owner.getChildCount()) {
			owner.getChild(index).focus();
		}
	}
}
