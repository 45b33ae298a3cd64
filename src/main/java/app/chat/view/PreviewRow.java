/*
 * Row container whose width comes from the screen rather than from its children. Its height is the
 * taller of the panel's chat label and the time column.
 */
package app.chat.view;

import ui.layout.LayoutManager;
import theme.Style;
import ui.list.Container;
import ui.list.UiThread;

final class PreviewRow extends Container {
    private final Container column;
    private final ChatPreviewPanel panel;

    PreviewRow(ChatPreviewPanel panel, LayoutManager layoutManager, Container column) {
        super(layoutManager);
        this.panel = panel;
        this.column = column;
    }

    public final int getContentWidth() {
        Style style = this.panel.getStyle();
        // E.g. a screen width of 240 with margins of 4 and 4 gives 240 - 4 - 4 - 2 = 230.
        return UiThread.getInstance().getScreenWidth() - style.getMargin(false, 1) - style.getMargin(false, 3) - 2;
    }

    public final int getContentHeight() {
        int chatLabelHeight = this.panel.chatLabel.getContentHeight();
        int columnHeight = this.column.getContentHeight();
        return Math.max(chatLabelHeight, columnHeight);
    }
}
