/*
 * When the combo box selection changes, copies the chosen country's dial code into the code field,
 * writing it only when it differs from the current text. It also records the country code on the
 * screen so it can be saved on continue.
 */
package app.screens;

import app.event.IndexListener;
import app.list.CountryEntry;

final class CountryItemListener implements IndexListener {

    private final CountrySelectionScreen owner;

    CountryItemListener(final CountrySelectionScreen owner) {
        this.owner = owner;
    }

    public void onIndexChanged(final int itemIndex) {
        final CountryEntry newItem = (CountryEntry) owner.countryData.getValue(itemIndex);
        final String dialCode = newItem.dialCode;
        if (!owner.countryCodeField.getText().equals(dialCode)) {
            owner.countryCodeField.setText(dialCode);
        }
        owner.selectedCountryCode = newItem.countryCode;
    }

}
