/*
 * Stores list items in a Vector together with a selected index and two listener lists, one told
 * when items change and one when the selection changes. ListContainer subscribes to both through
 * the add and remove listener methods.
 */
package listview;

import app.common.EpnsListener;

import app.event.IndexListener;
import app.event.PositionListener;

import app.listener.ListenerList;

import java.util.Vector;

public final class ListModel implements EpnsListener {

	public Vector items;
	private ListenerList changeListeners = new ListenerList();
	private ListenerList selectionListeners = new ListenerList();
	/**
	 * Starts at 0 even when the list is empty; setIndex stores any value, so readers compare it
	 * with getSize.
	 */
	public int selectedIndex = 0;

	public ListModel() {
		items = new Vector();
	}

	public ListModel(Vector items) {
		this.items = items;
	}

	public final Object getValue(int i) {
		// Indices that are negative or past the end give null rather than an exception.
		if(i >= items.size() || i < 0) {
			return null;
		} else {
			return items.elementAt(i);
		}
	}

	public final int getSize() {
		return items.size();
	}

	public final int getCount() {
		return items.size();
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void add(Object item) {
		items.addElement(item);
		notifyChanged(1, items.size());
	}

	public final void clear() {
		// Removes from the front one item at a time, so listeners get one change notification per
		// removed item; an empty model fires none.
		while(items.size() > 0) {
			removeItemAt(0);
		}
	}

	public final void setIndex(int selectedIndex) {
		int oldIndex = this.selectedIndex;
		this.selectedIndex = selectedIndex;
		// Fires even when the new index equals the old one.
		selectionListeners.fireSelection(oldIndex, this.selectedIndex);
	}

	public final void addPositionListener(PositionListener listener) {
		changeListeners.addListener(listener);
	}

	public final void addIndexListener(IndexListener listener) {
		selectionListeners.addListener(listener);
	}

	private void notifyChanged(int index, int count) {
		// The arguments are passed to the listener list in reverse order, count first.
		changeListeners.fire(count, index);
	}

	public final void removePositionListener(PositionListener listener) {
		changeListeners.removeListener(listener);
	}

	public final void removeIndexListener(IndexListener listener) {
		selectionListeners.removeListener(listener);
	}

	private void removeItemAt(int index) {
		// The only caller, clear, always passes 0 while items remain.
		if(index < items.size()) {
			items.removeElementAt(index);
			notifyChanged(0, 0);
		}
	}
}
