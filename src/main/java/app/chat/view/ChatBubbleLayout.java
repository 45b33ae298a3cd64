/*
 * Container whose content height is the taller of its owner holder's status icon content height
 * and its time label's font height.
 */
package app.chat.view;

import ui.layout.LayoutManager;
import ui.list.Container;

final class ChatBubbleLayout extends Container {
    private final MediaMessageHolder owner;

    ChatBubbleLayout(MediaMessageHolder owner, LayoutManager layoutManager) {
        super(layoutManager);
        this.owner = owner;
    }

    public final int getContentHeight() {
        return Math.max(this.owner.statusIcon.getContentHeight(), this.owner.timeLabel.getStyle().font.getHeight());
    }
}
