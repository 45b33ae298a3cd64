/*
 * Plays an alert when a chat message arrives from a sender who is not a known contact. onChunk
 * keeps only newly added messages and needs a logged-in XmsControl. It skips messages from the
 * current user and looks the sender up in the contact control. A missing or non-contact buddy
 * triggers notifyUnknownContact, which plays the alert using the stored sound and vibration flags.
 */
package com.ralnerex.j2me.xms;

import javax.microedition.midlet.MIDlet;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;
import chat.ChatMessage;
import chat2.Buddy;
import event.ChatEvent;
import event.ChatMessageAction;
import ping.contact.PingContactControl;

public final class NotificationControl implements EpnsListener {
    private final NotificationManager notifications;

    public NotificationControl(MIDlet midlet) {
        notifications = new NotificationManager(midlet);
    }

    public final void onChunk(ChatEvent event) {
        if (event.getSource() != ChatMessageAction.chatMessageAdded) {
            return;
        }
        ChatMessage message = (ChatMessage) event.getData();
        XmsControl instance = XmsControl.requireInstance();
        boolean isAuthed = instance.isLoggedIn();
        if (!isAuthed) {
            Logger.logDebug("NotificationControl", "Client not yet authenticated...ignoring message: " + event);
            return;
        }
        String contactId;
        // only messages from other users are considered
        if (message != null && message.getStatus() == 0 && (contactId = message.getFrom()) != null
                && !contactId.equals(EpnsCommunicator.getCurrentUserId(instance.client.getSession()))) {
            Buddy buddy = ((PingContactControl) instance.client.getContactControl()).getBuddy(contactId);
            if (buddy == null || !buddy.isContact()) {
                notifyUnknownContact();
            }
        }
    }

    protected final void notifyUnknownContact() {
        SettingsPersistency settings = XmsControl.requireInstance().getStorage();
        notifications.playAlert(settings.soundEnabled, settings.vibrationEnabled);
    }
}
