package com.ralnerex.j2me.xms;

import javax.microedition.midlet.MIDlet;

import app.common.EpnsListener;
import app.util.Logger;
import chat.ChatMessage;
import chat2.Buddy;
import event.BaseEvent;
import event.ChatEvent;
import event.ChatMessageAction;
import ping.contact.PingContactControl;

public final class NotificationControl implements EpnsListener {
    private final NotificationManager notifications;

    public NotificationControl(MIDlet midlet) {
        notifications = new NotificationManager(midlet);
    }

    public final void onChunk(ChatEvent event) {
        if (event.getAction() != ChatMessageAction.chatMessageAdded) {
            return;
        }
        ChatMessage message = (ChatMessage) ((BaseEvent) event).getData();
        XmsControl instance = XmsControl.requireInstance();
        MessageManager messages = instance.getMessageManager();
        boolean isAuthed = messages.session.isAuthenticated();
        if (!isAuthed) {
            Logger.logDebug("NotificationControl", "Client not yet authenticated...ignoring message: " + (BaseEvent) event);
            return;
        }
        String contactId;
        // only messages from other users are considered
        if (message != null && message.getType() == 0 && (contactId = message.getContactId()) != null
                && !contactId.equals(((UserProfile) instance.client.getProfile()).getUserId())) {
            Buddy buddy = ((PingContactControl) instance.client.getSettings2()).findBuddy(contactId);
            if (buddy == null || !buddy.isKnown()) {
                notifyUnknownContact();
            }
        }
    }

    protected final void notifyUnknownContact() {
        SettingsPersistency settings = XmsControl.requireInstance().getStorage();
        notifications.playAlert(settings.soundEnabled, settings.vibrationEnabled);
    }
}
