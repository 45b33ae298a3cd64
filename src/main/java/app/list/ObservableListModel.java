/*
 * Base class for list models that tracks a selected index and two listener lists, one told about
 * data changes and one about selection moves. Subclasses call notifyDataChanged after changing
 * their data.
 */
package app.list;

import app.common.EpnsListener;
import app.event.IndexListener;
import app.event.PositionListener;
import app.listener.ListenerList;

public abstract class ObservableListModel implements EpnsListener {
    private ListenerList changeListeners = new ListenerList();
    private ListenerList selectionListeners = new ListenerList();
    public int selectedIndex;

    public final void setIndex(int index) {
        int old = this.selectedIndex;
        this.selectedIndex = index;
        // Listeners get both the old and new index, and the call is made even when the two are
        // equal.
        this.selectionListeners.notifyIndexChanged(old, this.selectedIndex);
    }


    public final int getCount() {
        return getSize();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void addPositionListener(PositionListener listener) {
        this.changeListeners.addListener(listener);
    }

    public final void removePositionListener(PositionListener listener) {
        this.changeListeners.removeListener(listener);
    }

    public final void addIndexListener(IndexListener listener) {
        this.selectionListeners.addListener(listener);
    }

    public final void removeIndexListener(IndexListener listener) {
        this.selectionListeners.removeListener(listener);
    }

    protected final void notifyDataChanged() {
        // Every change is reported with the fixed arguments 0 and 2, whatever range changed.
        this.changeListeners.notifyListeners(0, 2);
    }

    /** Writes the value big-endian into four bytes starting at the offset. */
    public static void writeInt(int value, byte[] buffer, int offset) {
        // For example, 0x01020304 at offset 0 yields bytes 1, 2, 3, 4; the signed first shift is
        // harmless because the cast keeps only the low eight bits.
        buffer[offset++] = (byte) (value >> 24);
        buffer[offset++] = (byte) (value >>> 16);
        buffer[offset++] = (byte) (value >>> 8);
        buffer[offset] = (byte) value;
    }
}
