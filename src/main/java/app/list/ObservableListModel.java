package app.list;

import app.common.EpnsListener;
import app.event.IndexListener;
import app.event.PositionListener;
import app.listener.ListenerList;

public abstract class ObservableListModel implements EpnsListener {
    private ListenerList selectionObservers = new ListenerList();
    private ListenerList dataObservers = new ListenerList();
    public int selectedIndex;

    public final void setIndex(int index) {
        int old = this.selectedIndex;
        this.selectedIndex = index;
        this.dataObservers.notifyIndexChanged(old, this.selectedIndex);
    }


    public final int getCount() {
        return getSize();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void addPositionListener(PositionListener listener) {
        this.selectionObservers.addListener(listener);
    }

    public final void removePositionListener(PositionListener listener) {
        this.selectionObservers.removeListener(listener);
    }

    public final void addIndexListener(IndexListener listener) {
        this.dataObservers.addListener(listener);
    }

    public final void removeIndexListener(IndexListener listener) {
        this.dataObservers.removeListener(listener);
    }

    protected final void notifyDataChanged() {
        this.selectionObservers.notifyListeners(0, 2);
    }

    /** Writes the value big-endian into four bytes starting at the offset. */
    public static void writeInt(int value, byte[] buffer, int offset) {
        buffer[offset++] = (byte) (value >> 24);
        buffer[offset++] = (byte) (value >>> 16);
        buffer[offset++] = (byte) (value >>> 8);
        buffer[offset] = (byte) value;
    }
}
