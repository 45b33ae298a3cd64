/*
 * Keeps the country combo box in step with the dial code typed into the code field. On each move
 * notification it finds the first country whose dial code equals the text exactly and selects it,
 * unless the current selection already has that same code. An empty field changes nothing.
 */
package app.screens;

import app.event.PositionListener;
import app.list.CountryEntry;
import app.list.LoadingListModel;

final class CountryFieldListener implements PositionListener {

    private final CountrySelectionScreen owner;

    CountryFieldListener(final CountrySelectionScreen owner) {
        this.owner = owner;
    }

    public void onMove(final int left, final int top) {
        final String hint = owner.countryCodeField.getText();
        if (hint.length() > 0) {
            final LoadingListModel model = owner.countryData;
            // index of the first entry with this dial code, 0 if none matches
            int existingIndex = 0;
            for (int i = 0; i < model.getSize(); i++) {
                if (((CountryEntry) model.getValue(i)).dialCode.equals(hint)) {
                    existingIndex = i;
                    break;
                }
            }
            final int itemIndex = owner.countryList.getSelectedIndex();
            // Several countries can share one dial code, so codes are compared rather than
            // indexes. For example, typing "1" while a later entry with code "1" is selected
            // leaves that choice alone. With no match, index 0 is compared and may be selected.
            if (existingIndex != itemIndex) {
                final CountryEntry existing = (CountryEntry) owner.countryData.getValue(existingIndex);
                final CountryEntry currentEntry = (CountryEntry) owner.countryData.getValue(itemIndex);
                if (!existing.dialCode.equals(currentEntry.dialCode)) {
                    owner.countryList.setSelectedIndex(existingIndex);
                }
            }
        }
    }
}
