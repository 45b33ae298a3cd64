/*
 * Worker thread behind the manual add-contact action. It settles a country code, formats the typed
 * number with it, and asks the contact control to look up the user. It then closes the wait dialog
 * on the UI thread and logs an analytics event. The country code is read from the data store. Only
 * when that value is empty is it derived from the session's e_mcc property against the loaded
 * country list, then written back.
 */
package app.screens;

import app.chatui.AlertDialog;
import app.list.CountryEntry;
import app.util.Logger;
import com.ralnerex.j2me.util.CountryListLoader;
import com.ralnerex.j2me.xms.XmsControl;
import java.util.Vector;
import logging.AnalyticsLogger;
import ping.PingClient;
import ping.contact.PingContactControl;
import ui.list.UiThread;

final class ManualContactAdder extends Thread {
    private final AddContactScreen owner;
    private final String number;
    private final AlertDialog dialog;

    ManualContactAdder(final AddContactScreen owner, final String number, final AlertDialog dialog) {
        this.owner = owner;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        final PingClient client = XmsControl.requireInstance().client;
        String countryCode;
        // An empty stored code triggers the derivation. Because an empty result is stored too, a
        // failed match repeats this work on the next run.
        if ((countryCode = XmsControl.requireInstance().getDataStore().getCountryCode()).length() == 0) {
            final Vector countries = new CountryListLoader().loadCountries();
            final String mcc = client.getSession().getProperty("e_mcc");
            Logger.logDebug("AddContactScreen", new StringBuffer("MCC: ").append(mcc).toString());
            String code = "";
            if (mcc != null) {
                for (int i = 0; i < countries.size(); ++i) {
                    final CountryEntry countryEntry;
                    // The first entry with a non-empty prefix that starts with the mcc wins. For
                    // example, mcc "12" matches prefix "123" but not "21". With no match, or a
                    // null mcc, the code stays empty.
                    if ((countryEntry = (CountryEntry) countries.elementAt(i)).mncPrefix.length() > 0 && countryEntry.mncPrefix.startsWith(mcc)) {
                        code = countryEntry.countryCode;
                        break;
                    }
                }
            }
            countryCode = code;
            XmsControl.requireInstance().getDataStore().setCountryCode(countryCode);
            Logger.logDebug("AddContactScreen", new StringBuffer("getCountryCode(): ").append(countryCode).toString());
        }
        Logger.logDebug("AddContactScreen", new StringBuffer("Country code: ").append(countryCode).toString());
        final String formattedNumber = AddContactScreen.formatNumber(client, countryCode, this.number);
        ((PingContactControl) client.getContactControl()).lookupUserByPhone(formattedNumber, countryCode);
        UiThread.getInstance().post(new CloseDialogTask(this.dialog));
        AnalyticsLogger.getInstance().onBody("EVENT_ADD_CONTACT_MANUALLY");
    }
}
