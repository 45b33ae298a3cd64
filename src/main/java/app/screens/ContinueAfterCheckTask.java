/*
 * Runs on the UI thread after a contact check for AddContactScreen. If the event's data is a Buddy
 * not marked as suggested, it opens a conversation with that buddy over the main screen. Any other
 * data, including null or a suggested buddy, resumes the registration flow instead.
 */
package app.screens;

import app.chatui.Ui;
import chat2.Buddy;
import com.ralnerex.j2me.xms.XmsControl;
import event.ContactEvent;

final class ContinueAfterCheckTask implements Runnable {
    private final ContactEvent event;
    private final AddContactScreen owner;

    ContinueAfterCheckTask(final AddContactScreen owner, final ContactEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        final Object data;
        boolean knownContact = (data = this.event.getData()) instanceof Buddy && !((Buddy)data).isSuggested();
        if (knownContact) {
            this.owner.onDetach(); // the contact is there already: no "added" to wait for
            Ui.getInstance();
            Ui.show(new ConversationScreen((Buddy)data), XmsControl.requireInstance().mainScreen);
        }
        else {
            this.owner.continueRegistration();
        }
    }
}
