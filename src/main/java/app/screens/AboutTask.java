/*
 * Shows a modal alert titled with the application name, whose message is the localized word for
 * version followed by the MIDlet-Version attribute read through the running controller's MIDlet.
 * The dialog has a single OK button. The work is a Runnable so the main tab screen can post it to
 * the UI thread.
 */
package app.screens;

import app.chatui.AlertDialog;
import com.ralnerex.j2me.xms.XmsControl;
import ui.list.DialogButton;
import resources.Strings;

final class AboutTask implements Runnable {

    public void run() {
        final Strings strings = Strings.getInstance();
        final String title = strings.get("app_name", "Pocket Messenger");
        final XmsControl controller = XmsControl.requireInstance();
        final String msg = strings.get("version", "Version") + " : " + controller.midlet.getAppProperty("MIDlet-Version");
        final DialogButton okButton = new DialogButton(strings.get("ok", "Ok"));
        final AlertDialog dialog = new AlertDialog(title,msg);
        dialog.addButton(okButton);
        dialog.show();
    }
}
