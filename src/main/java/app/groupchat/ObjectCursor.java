/*
 * Walks a snapshot of a vector through EpnsListener calls: isOpen advances to the next element and
 * reports whether one existed, isConnected rewinds to the first, and subclasses read the element
 * with current(). A null vector gives an empty snapshot, so both calls return false.
 */
package app.groupchat;

import app.common.EpnsListener;

import java.util.Vector;

abstract class ObjectCursor implements EpnsListener {
	private int index;
	private final Object[] objects;
	
	public ObjectCursor(Vector v) {
		if (v == null) {
			this.objects = new Object[0];
		}
		else {
			this.objects = new Object[v.size()];
			v.copyInto(this.objects);
		}

		// Before the first advance, current() would index -1 and throw.
		this.index = -1;
	}
	
	public final boolean isOpen() {
		// Example: with two elements, calls return true (index 0), true (index 1), then false with
		// the index left at 1.
		boolean hasMore = this.objects.length > 0 && this.index < this.objects.length - 1; 
		if (hasMore) ++this.index;
		return hasMore;
	}

	public final boolean isConnected() {
		boolean hasMore = this.objects.length > 0;
		if (hasMore) this.index = 0;
		return hasMore;
	}

	protected final Object current() {
		return this.objects[this.index];
	}

	public final void stop() {
	}
}
