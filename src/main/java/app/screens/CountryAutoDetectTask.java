/*
 * Fills the country selection screen once its country data is available. It binds the loaded model
 * to the combo box and restores any stored dial code and phone number into the fields. Only when
 * no dial code was stored does it preselect a country from the network code. It reads and writes
 * the owner's package-visible fields, and the screen's onMove posts it to the UI thread.
 */
package app.screens;

import app.list.CountryEntry;
import app.list.LoadingListModel;
import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.XmsControl;
import ui.list.ComboBox;

final class CountryAutoDetectTask implements Runnable {

    private final CountrySelectionScreen owner;

    CountryAutoDetectTask(final CountrySelectionScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.countryList.setModel(owner.countryData);
        final RegistrationPersistence store = XmsControl.requireInstance().getDataStore();
        final String phonePrefix = store.getPhonePrefix();
        if (phonePrefix != null) {
            owner.countryCodeField.setText(phonePrefix);
        }
        final String phoneNr = store.getPhoneNumber();
        if (phoneNr != null) {
            owner.phoneNumberField.setText(phoneNr);
        }
        boolean restored = phonePrefix != null;
        if (!restored) {
            final ComboBox list = owner.countryList;
            final LoadingListModel model = owner.countryData;
            int mncIndex = 0;
            final String mnc = System.getProperty("com.nokia.mid.mnc");
            if (mnc != null) {
                // Only the first three characters are compared; for example "26201" is checked as
                // "262", and a shorter value is used whole.
                final String checkedCode = mnc.length() > 3 ? mnc.substring(0, 3) : mnc;
                for (int i = 0; i < model.getSize(); i++) {
                    final CountryEntry entry = (CountryEntry) model.getValue(i);
                    // Entries with an empty prefix are skipped, since startsWith("") is always
                    // true. The first match wins, and with no match or no property index 0 is
                    // selected.
                    if (entry.mncPrefix.length() > 0 && checkedCode.startsWith(entry.mncPrefix)) {
                        mncIndex = i;
                        break;
                    }
                }
            }
            list.setSelectedIndex(mncIndex);
        }
    }

}
