/*
 * Forwards an event to its list's onItemSelected when the event has no command and comes from the
 * list itself, or when it carries the list's current preview command.
 */
package app.chat.view;

import app.event.Placement;
import app.event.PlacementListener;

final class ChatListListener implements PlacementListener {
    private final ChatListBase owner;

    ChatListListener(ChatListBase chatListPanel) {
        owner = chatListPanel;
    }

    public final void onAction(Placement p) {
        if (p.getCommand() == null && p.source == owner || p.getCommand() == owner.getPreview()) {
            owner.onItemSelected();
        }
    }
}
