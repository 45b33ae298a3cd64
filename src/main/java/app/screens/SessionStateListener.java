package app.screens;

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
    public final void onPriority(final int sceneType) {
        if (sceneType == 0) {
            final Runnable runnable = new RefreshTask(this);
            if (UiThread.getInstance().isOnUiThread()) {
                runnable.run();
                return;
            }
            UiThread.getInstance().post(runnable);
        } else if (sceneType == 15) {
            this.owner.continueRegistration();
            RegistrationFlowControl.showFriendsFoundMessage();
            XmsControl.requireInstance().registrationController = null;
        } else {
            super.onPriority(sceneType);
        }
    }
}
