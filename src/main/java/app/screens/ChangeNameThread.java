/*
 * Performs the name change off the UI thread. If the screen found a real change, it first checks
 * the client's credentials. It then sends the names through ProfileDemographics, stores the
 * returned full name and both parts in the session, and saves the session. On success it dismisses
 * the wait dialog and closes the screen. On failure it logs the error, dismisses the dialog, and
 * either passes it to the global error handler or shows a message.
 */
package app.screens;

import app.chatui.AlertDialog;
import app.profile.ProfileDemographics;
import app.util.Logger;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ClientErrorException;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ProtocolException;
import java.io.IOException;
import ping.PingClient;
import resources.Strings;

final class ChangeNameThread extends Thread {
    private final ChangeNameScreen screen;
    private final boolean shouldSync;
    private final PingClient client;
    private final String firstName;
    private final String lastName;
    private final ClientSession session;
    private final AlertDialog dialog;

    ChangeNameThread(final ChangeNameScreen screen, final boolean shouldSync, final PingClient client, final String firstName, final String lastName, final ClientSession session, final AlertDialog dialog) {
        this.screen = screen;
        this.shouldSync = shouldSync;
        this.client = client;
        this.firstName = firstName;
        this.lastName = lastName;
        this.session = session;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            if (this.shouldSync) {
                // Credentials are checked before any profile write, so a failure here throws
                // before the session is changed.
                this.client.checkCredentials();
                final String fullName = ProfileDemographics.updateName(this.firstName, this.lastName, this.session);
                this.session.setProperty("name", fullName);
                this.session.setProperty("firstName", this.firstName);
                this.session.setProperty("lastName", this.lastName);
                this.session.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", null);
                // The session is saved once, after all four properties are set.
                this.session.save();
            }
            ChangeNameScreen.dismissDialog(this.dialog);
            this.screen.closeScreen();
        }
        catch (Exception ex) {
            Logger.logException("ChangeNameScreen", ex.getMessage(), ex);
            ChangeNameScreen.dismissDialog(this.dialog);
            // Protocol errors skip the message dialog and go to the shared error handler instead.
            if (ex instanceof ProtocolException) {
                XmsControl.requireInstance().errorHandler.isAllowed((ProtocolException)ex);
            }
            else {
                final String title = Strings.getInstance().get("error", "Oops!");
                final Strings strings = Strings.getInstance();
                // The message depends on the exception type, checked in this order:
                // ClientErrorException gives the login error, IOException gives the I/O error, and
                // anything else gives the unexpected-error text. All use the localized error
                // title.
                this.screen.showError(title, (ex instanceof ClientErrorException) ? strings.get("loginError", "x") : ((ex instanceof IOException) ? strings.get("errorIO", "x") : strings.get("errorUnexpected", "x")));
            }
        }
    }
}
