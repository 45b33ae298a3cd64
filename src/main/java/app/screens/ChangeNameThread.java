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
    private final PingClient session;
    private final String displayName;
    private final String lastName;
    private final ClientSession profileStore;
    private final AlertDialog dialog;

    ChangeNameThread(final ChangeNameScreen screen, final boolean shouldSync, final PingClient session, final String displayName, final String lastName, final ClientSession profileStore, final AlertDialog dialog) {
        this.screen = screen;
        this.shouldSync = shouldSync;
        this.session = session;
        this.displayName = displayName;
        this.lastName = lastName;
        this.profileStore = profileStore;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            if (this.shouldSync) {
                this.session.checkCredentials();
                final String updateName = ProfileDemographics.updateName(this.displayName, this.lastName, this.profileStore);
                final ClientSession clientSession = this.profileStore;
                clientSession.setProperty("name", updateName);
                clientSession.setProperty("firstName", this.displayName);
                clientSession.setProperty("lastName", this.lastName);
                clientSession.setProperty("com.ralnerex.ping.PingClient.ADDRESSBOOK_DIGEST", null);
                clientSession.save();
            }
            ChangeNameScreen.dismissDialog(this.dialog);
            this.screen.closeScreen();
        }
        catch (Exception ex) {
            final Throwable t = ex;
            Logger.logException("ChangeNameScreen", t.getMessage(), t);
            ChangeNameScreen.dismissDialog(this.dialog);
            if (t instanceof ProtocolException) {
                XmsControl.requireInstance().errorHandler.isAllowed((ProtocolException)t);
            }
            else {
                final String title = Strings.getInstance().get("error", "Oops!");
                final Strings strings = Strings.getInstance();
                this.screen.showError(title, (t instanceof ClientErrorException) ? strings.get("loginError", "x") : ((t instanceof IOException) ? strings.get("errorIO", "x") : strings.get("errorUnexpected", "x")));
            }
        }
    }
}
