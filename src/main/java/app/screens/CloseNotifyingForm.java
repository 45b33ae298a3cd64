/*
 * Wraps a chat screen so that each time it is attached, after the normal attach work, the settings
 * form it was built with refreshes its items.
 */
package app.screens;

import app.chatui.ChatScreen;
import app.settings.SettingsForm;

final class CloseNotifyingForm extends ChatScreen {
    private final SettingsForm closeHandler;
    CloseNotifyingForm(final ChatScreen current, final SettingsForm form) {
        super(current);
        closeHandler = form;
    }
    public final void attach() {
        super.attach();
        closeHandler.refreshItems();
    }
}
