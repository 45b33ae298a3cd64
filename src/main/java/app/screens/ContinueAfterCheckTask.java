package app.screens;

import app.chatui.Ui;
import chat2.Buddy;
import com.ralnerex.j2me.xms.XmsControl;
import event.ContactEvent;

final class ContinueAfterCheckTask implements Runnable {
    private final ContactEvent item;
    private final AddContactScreen owner;

    ContinueAfterCheckTask(final AddContactScreen owner, final ContactEvent item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        final Object data;
        boolean b = (data = this.item.getData()) instanceof Buddy && !((Buddy)data).isSuggested();
        if (b) {
            this.owner.onDetach(); // the contact is there already: no "added" to wait for
            Ui.getInstance();
            Ui.show(new ConversationScreen((Buddy)data), XmsControl.requireInstance().mainScreen);
        }
        else {
            this.owner.continueRegistration();
        }
    }
}
