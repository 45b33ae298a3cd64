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
        LoadingListModel loadingListModel = this.model;
        LoadingListModel loadingListModel2 = this.model;
        Vector vector = countryListLoader.loadCountries();
        CountryEntry[] result = new CountryEntry[vector.size()];
        vector.copyInto(result);
        loadingListModel.items = result;
        loadingListModel2 = this.model;
        loadingListModel2.notifyDataChanged();
    }
}
