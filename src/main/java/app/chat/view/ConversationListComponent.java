package app.chat.view;

import app.chatui.ChatScreen;
import app.chatui.Ui;
import app.common.EpnsListener;
import app.groupchat.InfoBoxMessage;
import app.list.MessageListModel;
import chat.ChatMessage;
import chat.MediaChatMessage;
import app.screens.MediaLoaderThread;
import app.screens.MediaViewerScreen;
import com.ralnerex.j2me.xms.MediaDownloader;
import com.ralnerex.j2me.xms.XmsControl;
import layout.BorderLayout;
import ui.list.Container;
import ui.list.UiThread;

/** The messages of a conversation, oldest first, one row each (text or picture), scrolled to the newest; its
 * model loads them and tells it when they are loaded. */
public final class ConversationListComponent extends Container implements EpnsListener, Runnable {
	public final MessageListModel model = new MessageListModel();
	private boolean atEnd = true;
	/**
	 * -1 so that the first layout never matches a real height.
	 */
	private int laidHeight = -1;

	public ConversationListComponent() {
		super(new BorderLayout(2));
		setScrollable(true);
		model.listener = this;
	}

	/** The messages were (re)loaded: the rows are built again on the UI thread. */
	public void onConnected() {
		UiThread.getInstance().post(this);
	}

	public void run() {
		// Every load rebuilds all rows from scratch.
		while (getChildCount() > 0) {
			remove(getChild(0));
		}
		// The model's lock keeps its size and items steady while the rows are read.
		synchronized (model) {
			for (int i = 0; i < model.getSize(); i++) {
				ChatMessage message = (ChatMessage) model.getValue(i);
				if (message instanceof InfoBoxMessage) {
					continue; // a group's notes (created, members added or left) are no message rows
				}
				// A message with no sender is one the user sent, so it is drawn as outgoing.
				boolean incoming = message.getFrom() != null;
				ChatRowBase row = message instanceof MediaChatMessage ? (ChatRowBase) new MediaMessageHolder(incoming) : new ChatPreviewPanel(incoming);
				row.bindItem(message);
				add(row);
			}
		}
		resetScroll();
	}

	/** A picture was clicked: a downloaded one is shown full screen, any other is downloaded (its row shows the
	 * result when the download ends). */
	void onPictureClicked(MediaChatMessage message) {
		MediaDownloader downloader = XmsControl.requireInstance().getMediaDownloader();
		if (downloader.getStatus(message) == 3) {
			MediaViewerScreen viewer = new MediaViewerScreen(message.getMediaUrl());
			Ui.show(viewer, (ChatScreen) getForm());
			new MediaLoaderThread(viewer).start();
		} else {
			// This component is the download's listener; onToken and onFailure both rebuild the
			// rows so the row shows the outcome.
			downloader.download(message, this);
		}
	}

	public void onToken(String id) {
		onConnected();
	}

	public void onFailure(String id, Exception e) {
		onConnected();
	}

	/** Scrolls to the newest message once laid out (rows wrapping their text at their new width take one more layout). */
	public void resetScroll() {
		atEnd = true;
		invalidateLayout(true);
	}

	protected void onLayoutChanged() {
		// Keeps scrolling to the bottom until two layouts in a row give the same height. For
		// example, heights 400, 460, 460 stop after the third.
		if (atEnd) {
			int height = getScrollDimension().height;
			setScrollY(height);
			atEnd = height != laidHeight;
			laidHeight = height;
		}
	}
}
