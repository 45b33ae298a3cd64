/*
 * On its own thread, loads the country list, replaces the loading model's single placeholder entry
 * with the whole array, and then notifies the model's change listeners.
 */
package app.list;

import com.ralnerex.j2me.util.CountryListLoader;

import java.util.Vector;

final class LoadingThread extends Thread {
    private final LoadingListModel model;

    LoadingThread(LoadingListModel model) {
        this.model = model;
    }

    public final void run() {
        CountryListLoader countryListLoader = new CountryListLoader();
        Vector vector = countryListLoader.loadCountries();
        CountryEntry[] result = new CountryEntry[vector.size()];
        vector.copyInto(result);
        this.model.items = result;
        this.model.notifyDataChanged();
    }
}
