/*
 * Column container for a preview panel. Its content height is the taller of the panel's status
 * icon and its time label font, even while the icon is removed from the column.
 */
package app.chat.view;

import ui.layout.LayoutManager;
import ui.list.Container;

final class PreviewColumn extends Container {
    private final ChatPreviewPanel panel;

    PreviewColumn(ChatPreviewPanel panel, LayoutManager layoutManager) {
        super(layoutManager);
        this.panel = panel;
    }

    public final int getContentHeight() {
        return Math.max(this.panel.statusIcon.getContentHeight(), this.panel.timeLabel.getStyle().font.getHeight());
    }
}
