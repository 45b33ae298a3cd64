/*
 * Turns registration-flow commands into UI changes. onPriority maps a state command to a screen
 * task, and onLevel maps a status level to a waiting, error or retry dialog. Tasks run inline when
 * the caller is already on the UI thread and are posted to it otherwise. The last state command is
 * kept in state, and the modeless dialog on display is kept in currentDialog. ShowDialogTask sets
 * that dialog, cancelDialog dismisses it, and replaceDialog forgets it when a full screen takes
 * over. onPriority also finishes registration when friends are found.
 */
package com.ralnerex.j2me.xms;

import app.chatui.AlertDialog;
import app.chatui.Screen;
import app.chatui.Ui;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.screens.WelcomeBackScreen;
import resources.Strings;
import app.util.Logger;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.UiThread;

public class RegistrationFlowControl implements EpnsListener {

    /**
     * Public cancel command; it equals STATE_NOP, so onPriority(0) always takes the RF_CANCEL
     * branch.
     */
    public static final int   RF_CANCEL = 0;

    /**
     * State commands accepted by onPriority; the values are not contiguous and are matched only by
     * equality in the switch.
     */
    static final int   STATE_NOP = 0;
    static final int   STATE_START = 1;
    static final int   STATE_SELECT_COUNTRY = 2;
    static final int   STATE_REGFLOW_PHONEBOOK = 14;
    static final int   STATE_REGFLOW_FACEBOOK = 13;
    static final int   STATE_REGFLOW_PHONEBOOK_SUCCESS = 2001;
    static final int   STATE_VERIFICATION = 12;
    static final int   STATE_REGFLOW_RECONNECT = 2002;
    static final int   STATE_REGFLOW_ERROR_SIGN_IN = 1001;
    static final int   STATE_REGFLOW_ERROR_TOKEN = 1002;
    static final int   STATE_VERIFY_BY = 17;
    static final int   STATE_RETRY_START = 2003;
    static final int   STATE_FRIENDS_FOUND = 15;
    static final int   STATE_WAITING = 10;

    /**
     * Status levels accepted by onLevel; onLevel shows nothing for any value without a case.
     */
    static final int   LEVEL_PHONE_INVALID = 1;
    static final int   LEVEL_WAITING = 2;
    static final int   LEVEL_TALKING_TO_SERVER = 3;
    static final int   LEVEL_VERIFICATION_ERROR = 4;
    static final int   LEVEL_IO_ERROR = 5;
    static final int   LEVEL_IO_ERROR_FATAL = 6;
    static final int   LEVEL_SERVER_ERROR = 7;
    static final int   LEVEL_PERSISTANCE_LOADED = 20;

    /**
     * Modeless dialog currently on display, or null; ShowDialogTask sets it and replaceDialog
     * clears it.
     */
    Dialog       currentDialog;

    final RegistrationPersistence persistence;

    public RegistrationFlowControl(RegistrationPersistence persistence) {
        this.persistence = persistence;
    }

    /**
     * keepHistory is passed straight to Ui.show; currentDialog is nulled without being dismissed,
     * so a later cancelDialog will not touch the dialog that was showing.
     */
    final void replaceDialog(Screen dlg, boolean keepHistory) {
        Ui.getInstance().show(dlg, null, keepHistory);
        currentDialog = null;
    }

    /**
     * Does nothing when no dialog is recorded; after dismissing, the field keeps its reference.
     */
    final void cancelDialog() {
        if (currentDialog != null)
        {
            currentDialog.dismiss();
        }
    }

    /**
     * Last command passed to onPriority, starting at 0 (STATE_NOP); it is written only after the
     * task has been run or posted.
     */
    int state;

    public void onPriority(int cmd) {
        // Captured before state is overwritten, so ChangeStateTask can tell whether the flow came
        // from STATE_START.
        int prevState = state;

        Logger.logDebug("RegFlowControl", "Updating ui for state: " + cmd);
        Runnable r = null;
        switch (cmd) {
            case STATE_REGFLOW_ERROR_SIGN_IN:
            case STATE_REGFLOW_ERROR_TOKEN:
                r = new ShowSignInErrorTask(this, cmd);
                break;
            case STATE_START:
                r = new ShowStartScreenTask(this);
                break;
            case STATE_SELECT_COUNTRY:
                r = new ChangeStateTask(this, prevState);
                break;
            case STATE_REGFLOW_RECONNECT:
                // Unlike the other cases, this calls replaceDialog directly on the calling thread
                // instead of going through runOnUiThread.
                replaceDialog(new WelcomeBackScreen(), false);
                break;
            case STATE_REGFLOW_PHONEBOOK_SUCCESS:
                // No screen change; the command is only recorded in state.
                break;
            case STATE_VERIFICATION:
                r = new ShowVerificationTask(this);
                break;
            case STATE_VERIFY_BY:
                r = new ShowVerificationTypeTask(this);
                break;
            case STATE_FRIENDS_FOUND:
                // Order matters: showFriendsFoundMessage reads the registration controller, so it
                // must run before that reference is set to null below.
                XmsControl control = XmsControl.requireInstance();
                control.connect();
                showFriendsFoundMessage();
                XmsControl.requireInstance().registrationController = null;
                // The pending-message check is handed to runOnUiThread below, after connect() has
                // been called and sleep mode control enabled.
                r = new CheckFriendsTask(control);
                control.sleepModeControl.enabled = true;
                break;
            case STATE_REGFLOW_FACEBOOK:
                r = new ShowFacebookLoginTask(this);
                break;
            case STATE_REGFLOW_PHONEBOOK:
                r = new ShowSignInScreenTask(this);
                break;
            case RF_CANCEL:
                // Cancelling calls runBackgroundRequest(true) and shows nothing.
                XmsControl.requireInstance().runBackgroundRequest(true);
                break;
            case STATE_RETRY_START:
                r = new ShowRetryStartTask(this);
                break;
            case STATE_WAITING:
                r = createWaitingDialog();
                break;
            default:
                // With no task, nothing is shown, but state is still set to the unknown value
                // afterwards.
                Logger.logError("RegFlowControl", "Unknown state: " + cmd);
                break;
        }
        runOnUiThread(r);
        this.state = cmd;
    }

    /**
     * A null task is skipped, which is how cases without a task show nothing.
     */
    private static void runOnUiThread(Runnable r) {
        if (r != null) {
            if (UiThread.getInstance().isOnUiThread())
                r.run();
            else
                UiThread.getInstance().post(r);
        }
    }

    /**
     * Chooses the flash text in this order: a count above zero wins, otherwise the Facebook text
     * when the session credential type is facebook, otherwise the generic invite text. For
     * example, a count of 3 puts "3" in place of the %@ marker in the foundFriends template. The
     * flash is always posted, even when called on the UI thread.
     */
    public static void showFriendsFoundMessage() {
        int count = XmsControl.requireInstance().getRegistrationController().friendCount;

        String template = Strings.getInstance().get("foundFriends", "We added %@ friends to your XMS Contacts");
        String message = Strings.getInstance().get("noFriendsFound", "Invite your friends to XMS from the Add screen");
        String credentialType = XmsControl.requireInstance().getRegistrationController().service.getSession().getProperty("Client.credential_type");
        boolean isFacebook = "facebook".equals(credentialType);
        if (isFacebook) {
            message = Strings.getInstance().get("noNewFacebookFriendsFound", "We didn't find any new Facebook friends that are using XMS");
        }
        if (count > 0) {
            message = EpnsCommunicator.replaceFirst(template, "%@", Integer.toString(count));
        }
        UiThread.getInstance().post(new ShowFlashMessageTask(message));
    }

    /**
     * Unlike onPriority, this never changes state; levels without a case leave r null, so nothing
     * is shown.
     */
    public final void onLevel(int cmd) {
        Runnable r = null;
        switch (cmd) {
        case LEVEL_WAITING:
        case LEVEL_TALKING_TO_SERVER:
        case LEVEL_PERSISTANCE_LOADED:
            r = createWaitingDialog();
            break;
        case LEVEL_VERIFICATION_ERROR:
        {
            String title = Strings.getInstance().get("verificationErrorTitle", "Wrong code");
            String text = Strings.getInstance().get("verificationErrorText", "Please enter a valid code.");
            r = createDialogRunnable(title, text, true);
        }
            break;
        case LEVEL_IO_ERROR:
        {
            String title = Strings.getInstance().get("error", "Oops!");
            String text = Strings.getInstance().get("errorIO", "XMS is unable to connect to the Internet. Please check your Internet connection and try again.");
            r = createDialogRunnable(title, text, true);
        }
        break;
        // Both levels only dismiss the current dialog through RetryDialogTask.
        case LEVEL_IO_ERROR_FATAL: 
        case LEVEL_SERVER_ERROR:
            r = new RetryDialogTask(this);
            break;
        // The error code 317 fills the template's %@ marker; this path builds and wraps the dialog
        // directly, which matches what createDialogRunnable does.
        case LEVEL_PHONE_INVALID:
        {
            String template = Strings.getInstance().get("errorid_msg_316",
                    "Sorry, we're having issues with this phone number. Contact customer support with error code: %@..");
            String text = EpnsCommunicator.replaceFirst(template, "%@", "317");
            String title = Strings.getInstance().get("invalidNumber", "Invalid number");
            r = wrapDialogRunnable(buildDialog(title, text, true));
        }
            break;
        }
        runOnUiThread(r);
    }

    /**
     * Built with no OK button; it goes away when a later ShowDialogTask or RetryDialogTask calls
     * cancelDialog.
     */
    private Runnable createWaitingDialog() {
        String title = Strings.getInstance().get("pleaseWait", "Please wait");
        String text = Strings.getInstance().get("talkingToServer", "Connecting to XMS service");
        return createDialogRunnable(title, text, false);
    }

    private Runnable createDialogRunnable(String title, String text, boolean showOkButton) {
        return wrapDialogRunnable(buildDialog(title, text, showOkButton));
    }

    /**
     * Adds one localised OK button only when showOkButton is true; otherwise this method adds no
     * buttons.
     */
    private static Dialog buildDialog(String title, String text, boolean showOkButton) {
        AlertDialog dialog = new AlertDialog(title, text);
        if (showOkButton) {
            dialog.addButton(new DialogButton(Strings.getInstance().get("ok", "OK")));
        }
        return dialog;
    }

    /**
     * Display is deferred to ShowDialogTask, which dismisses the previous dialog before showing
     * this one.
     */
    private Runnable wrapDialogRunnable(final Dialog dialog) {
        return new ShowDialogTask(this, dialog);
    }
}
