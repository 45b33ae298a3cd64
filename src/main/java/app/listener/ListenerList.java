package app.listener;

import app.event.IndexListener;
import app.event.Placement;
import app.event.PlacementListener;
import app.event.PositionListener;
import java.util.Vector;

/** Listeners of one source; fires to each of them the event its type takes. */
public final class ListenerList {
	private final Vector listeners = new Vector();

	public synchronized void addListener(Object listener) {
		// Null and duplicates are ignored, so a listener hears each event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public synchronized void removeListener(Object listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Listeners are called on a copy, so they may add or remove listeners during a call, and no
	 * lock is held while they run.
	 */
	private synchronized Object[] snapshot() {
		Object[] a = new Object[listeners.size()];
		listeners.copyInto(a);
		return a;
	}

	/** Tells the PositionListeners that the data changed (type, index). */
	public void fire(int type, int index) {
		Object[] a = snapshot();
		for (int i = 0; i < a.length; i++) {
			if (a[i] instanceof PositionListener) {
				((PositionListener) a[i]).onMove(type, index);
			}
		}
	}

	/** Tells the IndexListeners the new selected index. */
	public void fireSelection(int oldIndex, int newIndex) {
		// Only the new index is passed on.
		Object[] a = snapshot();
		for (int i = 0; i < a.length; i++) {
			if (a[i] instanceof IndexListener) {
				((IndexListener) a[i]).onIndexChanged(newIndex);
			}
		}
	}

	public void notifyListeners(int type, int index) {
		fire(type, index);
	}

	public void notifyIndexChanged(int oldIndex, int newIndex) {
		fireSelection(oldIndex, newIndex);
	}

	/** Hands the event to the PlacementListeners until one consumes it. */
	public void fireEvent(Placement p) {
		Object[] a = snapshot();
		// Listeners are asked in the order they were added, stopping once one marks the event
		// consumed.
		for (int i = 0; i < a.length && !p.consumed; i++) {
			if (a[i] instanceof PlacementListener) {
				((PlacementListener) a[i]).onAction(p);
			}
		}
	}
}
