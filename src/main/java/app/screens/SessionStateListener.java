/*
 * Registration flow listener owned by an AddContactScreen. On INIT it shows the owner's chat
 * screen on the UI thread, running the task in place if it is already on that thread. On EXIT it
 * resumes the owner's registration, shows the friends-found message and clears the global
 * registration controller. All other states go to the base flow.
 */
package app.screens;

import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.RegistrationFlowControl;
import com.ralnerex.j2me.xms.XmsControl;
import ui.list.UiThread;

final class SessionStateListener extends RegistrationFlowControl {
    AddContactScreen owner;

    SessionStateListener(final AddContactScreen owner) {
        super(XmsControl.requireInstance().getDataStore());
        this.owner = owner;
    }

    @Override
    public final void onPriority(final int newState) {
        if (newState == RegistrationController.INIT) {
            final Runnable runnable = new RefreshTask(this);
            if (UiThread.getInstance().isOnUiThread()) {
                runnable.run();
                return;
            }
            UiThread.getInstance().post(runnable);
        } else if (newState == RegistrationController.EXIT) {
            this.owner.continueRegistration();
            RegistrationFlowControl.showFriendsFoundMessage();
            XmsControl.requireInstance().registrationController = null;
        } else {
            super.onPriority(newState);
        }
    }
}
