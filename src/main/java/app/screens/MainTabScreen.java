/*
 * Main tabbed screen that registers five menu commands and dispatches them in onCommand. Exit and
 * about post dialog tasks to the UI thread, and settings and add open new screens over the current
 * chat screen. Send feedback opens a browser page, and any other command goes to the base screen.
 */
package app.screens;

import app.chatui.Screen;
import app.chatui.Ui;
import app.event.Placement;
import resources.Strings;
import app.util.Logger;
import ui.list.UiThread;
import com.ralnerex.j2me.xms.XmsMIDlet;
import app.settings.SettingsForm;
import ui.list.DialogButton;

public class MainTabScreen extends Screen {
	
	final XmsMIDlet midlet;
	
    /**
     * Each command is a separate instance, and onCommand matches the placement's command against
     * these fields with equals.
     */
    private DialogButton exitCommand;
    private DialogButton settingsCommand;
    private DialogButton aboutCommand;
    private DialogButton addCommand;
    private DialogButton sendFeedbackCommand;
    
    public MainTabScreen(final XmsMIDlet midlet) {
    	super();
    	this.midlet = midlet;
        exitCommand = new DialogButton(Strings.getInstance().get("exit", "Exit"));
        settingsCommand = new DialogButton(Strings.getInstance().get("settings", "Settings"));
        aboutCommand = new DialogButton(Strings.getInstance().get("about", "About"));
        addCommand = new DialogButton(Strings.getInstance().get("add", "Add"));
        sendFeedbackCommand = new DialogButton(Strings.getInstance().get("sendFeedback", "Send feedback"));
        UiThread.getInstance().setMode(2);
        addCommand(addCommand);
        addCommand(settingsCommand);
        addCommand(aboutCommand);
        addCommand(exitCommand);
        addCommand(sendFeedbackCommand);
    }

    public void onCommand(final Placement placement) {
        final DialogButton action = placement.getCommand();
        Logger.logDebug("TabScreen", "Action performed...");
        if (action.equals(exitCommand)) {
            // Exit and about are queued as tasks on the UI thread rather than showing their
            // dialogs inside this callback.
            UiThread.getInstance().post(new ExitConfirmTask(this));
        } else if (action.equals(aboutCommand)) {
            UiThread.getInstance().post(new AboutTask());
        } else if (action.equals(settingsCommand)) {
        	final SettingsForm settings = new SettingsForm();
			// The settings form is shown together with a wrapper of the current chat screen that
			// makes the form refresh its items whenever that wrapper is attached.
			Ui.getInstance().show(settings, new CloseNotifyingForm(this.chatScreen, settings), false, false);
        } else if (action.equals(addCommand)) {
			// The add-contact screen is shown over the current chat screen.
			Ui.getInstance().show(new AddContactScreen(), this.chatScreen);
        } else if (action.equals(sendFeedbackCommand)) {
        	midlet.launchBrowser("http://helpdesk.example/categories/20024497-nokia-s40");
        } else {
            super.onCommand(placement);
        }
    }
}
