package app.list;

import text.Strings;

/** A listModel allocating a constant {@link LoadingItem} and starting
 * a {@link LoadingThread}
 */
public final class LoadingListModel extends ObservableListModel {
    LoadingItem items[] = {
        new LoadingItem(Strings.getInstance().get("loading", "x"), "", "", "")
    };


    public LoadingListModel() {
        new LoadingThread(this).start();
    }

    public final synchronized Object getValue(int index) {
        return this.items[index];
    }

    public final synchronized int getSize() {
        return this.items.length;
    }
}
