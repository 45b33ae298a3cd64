package app.list;

import resources.Strings;

/** A listModel allocating a constant {@link CountryEntry} and starting
 * a {@link LoadingThread}
 */
public final class LoadingListModel extends ObservableListModel {
    /**
     * Holds a single loading placeholder until LoadingThread replaces the whole array.
     */
    CountryEntry items[] = {
        new CountryEntry(Strings.getInstance().get("loading", "x"), "", "", "")
    };


    public LoadingListModel() {
        // Loading starts as soon as the model is built.
        new LoadingThread(this).start();
    }

    public final synchronized Object getValue(int index) {
        return this.items[index];
    }

    public final synchronized int getSize() {
        return this.items.length;
    }
}
