/*
 * Base chat list that draws a centred placeholder text when its model is empty. When the UI mode
 * was 2 at construction, it keeps a preview command on its form only while it is focused and has
 * items. Item events from the list and command events from the form both go to one
 * ChatListListener, which calls the onItemSelected hook.
 */
package app.chat.view;

import com.ralnerex.j2me.util.TextUtils;
import java.util.Vector;
import ui.list.DialogButton;
import ui.list.Font;
import ui.list.Form;
import ui.list.Graphics;
import ui.list.ListBox;
import ui.list.UiThread;

public class ChatListBase extends ListBox {
    private final ChatListListener listener;

    private DialogButton preview;

    private final boolean previewEnabled;
    String emptyText;
    String title;

    public ChatListBase() {
        // This is read once, so later mode changes do not affect this list.
        previewEnabled = UiThread.getInstance().getMode() == 2;
        listener = new ChatListListener(this);
        addItemListener(listener);
    }

    public final void paint(Graphics g) {
        if (model.getSize() == 0) {
            // An empty list only shows its wrapped empty text, centred vertically.
            if (emptyText != null) {
                Font font = g.font;
                int lineHeight = font.getHeight();
                int itemWidth = getWidth();
                int itemsHeight = getHeight();
                Vector lines = TextUtils.wrapText(emptyText, itemWidth, font);
                int textHeight = lines.size() * lineHeight;
                int start = position.x;
                // Centres the text block, e.g. a height of 200 with three 16-pixel lines (48)
                // starts drawing 100 - 24 = 76 pixels below the top.
                int y = position.y + (int) (itemsHeight * 0.5 - textHeight * 0.5);
                g.setColor(0xE6E6E6);
                g.fillRect(start, y, itemWidth, textHeight);
                g.setColor(0x595959);

                for (int i = 0; i < lines.size(); ++i) {
                    String line = (String) lines.elementAt(i);
                    g.drawString(line, (int) (itemWidth * 0.5 - font.stringWidth(line) * 0.5), y);
                    y += lineHeight;
                }
            }

        } else {
            super.paint(g);
        }
    }

    protected final boolean supportsDrag() {
        return false;
    }

    protected final void focusGained() {
        super.focusGained();
        if(model.getSize() > 0) {
            addPreviewCommand();
        }
    }

    public final DialogButton getPreview() {
        return preview;
    }

    private void addPreviewCommand() {
        // The null check stops repeated focus or resize events from adding a second command or
        // registering the listener twice.
        if (previewEnabled && preview == null) {
            preview = new DialogButton(title);
            Form form = getForm();
            form.addCommand(preview, 0);
            form.addListener(listener);
        }

    }

    protected final void focusLost() {
        super.focusLost();
        removePreviewCommand();
    }

    private void removePreviewCommand() {
        if (previewEnabled && preview != null) {
            Form form = getForm();
            form.remove(preview);
            form.removeListener(listener);
            // Once this is cleared, getPreview returns null, so the listener stops matching the
            // removed button.
            preview = null;
        }

    }

    protected void onResize(int prevWidth, int prevHeight) {
        // A resize while focused adds or removes the command to match whether the list now has
        // items.
        if (isFocused()) {
            if (model.getSize() == 0) {
                removePreviewCommand();
            } else {
                addPreviewCommand();
            }
        }

        super.onResize(prevWidth, prevHeight);
    }

    /**
     * Empty hook that subclasses override to act on the selected item.
     */
    protected void onItemSelected() {
    }
}
