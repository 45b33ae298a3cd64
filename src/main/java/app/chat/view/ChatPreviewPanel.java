/*
 * Message preview row: a wrapped text label beside a column holding the time label and, for
 * non-contact messages, the status icon. The column sits west for contact messages and east
 * otherwise. bindItem sets the label to an optional sender prefix plus the message with emoticons
 * replaced. For tagged messages it shows the status icon only for statuses 2 and 3.
 */
package app.chat.view;

import app.common.EpnsCommunicator;
import app.emoticon.EmoticonParser;
import chat.ChatMessage;
import layout.BorderLayout;
import ui.list.Container;

class ChatPreviewPanel extends ChatRowBase {
    final WrappedTextField chatLabel = new WrappedTextField();
    private Container column;

    ChatPreviewPanel(boolean isContactMessage) {
        super(new BorderLayout(), isContactMessage);
        this.chatLabel.setName("PreviewChatLabel");
        this.chatLabel.focusable = false;
        this.chatLabel.setWrap(true);
        this.chatLabel.getStyle().setFont(isContactMessage ? 1 : 3);
        this.chatLabel.getSelectedStyle().setFont(isContactMessage ? 1 : 3);
        this.chatLabel.getStyle().setBackground(isContactMessage ? 0 : 29135);
        Container column = new PreviewColumn(this, new BorderLayout(1));
        if (!isContactMessage) {
            column.add(this.statusIcon);
        }

        column.add(this.timeLabel);
        Container row = new PreviewRow(this, new BorderLayout(), column);
        row.add(isContactMessage ? "West" : "East", column);
        // Kept so that bindItem can add or remove the status icon later.
        this.column = column;
        row.add("Center", this.chatLabel);
        this.add("Center", row);
    }

    public final void onFocusChanged(boolean b) {
        super.onFocusChanged(b);
        // The label is not focusable, so the focus change is forwarded to it explicitly.
        this.chatLabel.onFocusChanged(b);
    }

    public void bindItem(ChatMessage item) {
        super.bindItem(item);
        String sender = "";
        if (item.getTag() != null) {
            sender = EpnsCommunicator.getSenderPrefix(item.getNote());
            if (!EpnsCommunicator.isBlank(sender)) {
                this.chatLabel.setHighlighted(true);
            }

            if (item.getStatus() == 2 || item.getStatus() == 3) {
                if (!this.column.contains(this.statusIcon)) {
                    // Index 0 places the icon before the time label. The contains check keeps a
                    // row that is bound again from holding the icon twice.
                    this.column.add(0, this.statusIcon);
                }
            } else {
                this.column.remove(this.statusIcon);
            }
        }

        this.chatLabel.setText(sender + EmoticonParser.getInstance().replaceEmoticons(item.getMessage()));
        // Invalidated so the row is measured again for the new text.
        this.chatLabel.invalidateLayout(true);
    }
}
