package app.chat.view;

import chat.ChatMessage;
import com.ralnerex.j2me.util.TextUtils;
import ui.layout.LayoutManager;
import ui.list.Container;
import ui.list.Label;

/** A row of the message list: one message, its time and (sent messages) its delivery state; it shows the
 * focus by highlighting its parts. */
abstract class ChatRowBase extends Container {
	final MessageStatusIcon statusIcon = new MessageStatusIcon();
	final Label timeLabel = new Label();

	ChatRowBase(LayoutManager layout, boolean incoming) {
		super(layout);
		focusable = true;
		timeLabel.setName("TimeChatLabel");
		statusIcon.focusable = false;
	}

	public void bindItem(ChatMessage item) {
		timeLabel.setText(TextUtils.formatTimestamp(item.getTimestamp()));
		statusIcon.setState(ChatMessage.mapStatus(item.getStatus()));
	}

	public void setSelected(boolean focused) {
		super.setSelected(focused);
		onFocusChanged(focused);
	}

	public void onFocusChanged(boolean focused) {
		setHighlighted(focused);
	}

	public void setHighlighted(boolean highlighted) {
		if (highlighted) {
			highlight();
		} else {
			unhighlight();
		}
	}

	final void highlight() {
		statusIcon.onFocusChanged(true);
		timeLabel.setSelected(true);
	}

	final void unhighlight() {
		statusIcon.onFocusChanged(false);
		timeLabel.setSelected(false);
	}
}
