/*
 * A chat-list row that shows a media message as a thumbnail, with a time label, a sender label
 * and, while a download is in progress, a status icon. The constructor builds the bubble: incoming
 * rows put time and sender on the west side, and outgoing rows put the status icon, time and
 * sender on the east. bindItem needs a MediaChatMessage. It reads the download status and the
 * thumbnail-cache state from the XmsControl singleton to pick an overlay icon and a size caption.
 * When no size is known it submits a MediaSizeFetcher to the ping client's executor. A press goes
 * to the parent ConversationListComponent.
 */
package app.chat.view;

import chat.MediaChatMessage;

import com.ralnerex.j2me.xms.MediaDownloader;

class MediaMessageHolder extends ChatRowBase
{
	/**
	 * Private, and touched only by the two static accessors below, which read and write it on a
	 * given holder.
	 */
	private long failedLookupTime;
	private final ThumbnailField thumbnail;
	private ui.list.Container contentPanel;
	private ui.list.Label senderLabel;
	private MediaChatMessage message;

	MediaMessageHolder(boolean isIncoming)
	{
		super(new layout.BorderLayout(2), isIncoming);

		thumbnail = new ThumbnailField();
		senderLabel = new ui.list.Label();
		senderLabel.setStyle("TimeChatLabel");

		thumbnail.setStyle("ThumbnailField");
		thumbnail.thumbnail = resources.Strings.getInstance().getImage("thumbnailPlaceholderImage");

		// Incoming rows never add statusIcon to contentPanel here; bindItem attaches it later if
		// the download status is 1.
		if (isIncoming)
			statusIcon.setState(2);

		ui.list.Container panel = new ui.list.Container(new layout.BorderLayout());
		contentPanel = new ChatBubbleLayout(this, new layout.BorderLayout(1));

		if (isIncoming)
		{
			contentPanel.add(timeLabel);
			contentPanel.add(senderLabel);

			panel.add("West", contentPanel);
		}
		else
		{
			contentPanel.add(statusIcon);
			contentPanel.add(timeLabel);
			contentPanel.add(senderLabel);

			panel.add("East", contentPanel);
		}
		this.add(panel);

		this.add(thumbnail);
	}

	static long getFailedLookupTime(MediaMessageHolder holder)
	{
		return holder.failedLookupTime;
	}

	static void setFailedLookupTime(MediaMessageHolder holder, long failedLookupTime)
	{
		holder.failedLookupTime = failedLookupTime;
	}

	public final void bindItem(chat.ChatMessage item)
	{
		// The check runs before super.bindItem, so a rejected item leaves the row's earlier
		// binding in place.
		if (!(item instanceof MediaChatMessage))
			throw  new IllegalArgumentException("Couldn't update MediaMessageHolder with non-media chat message");

		super.bindItem(item);
		MediaChatMessage message = this.message = (MediaChatMessage)item;

		com.ralnerex.j2me.xms.ThumbnailCache thumbnailCache = com.ralnerex.j2me.xms.XmsControl.requireInstance().thumbnailCache;
		MediaDownloader downloaderService = com.ralnerex.j2me.xms.XmsControl.requireInstance().getMediaDownloader();
		// Status 1 shows the status icon and attaches it; any other status hides and detaches it.
		// The parent checks stop a second add or a removal of an absent child when rows are
		// rebound.
		int status = downloaderService.getStatus(message);

		// statusIcon
		if (status == 1)
		{
			statusIcon.setVisible(true);
			if (statusIcon.parent == null)
			{
				contentPanel.add(statusIcon);
			}
		}
		else
		{
			statusIcon.setVisible(false);
			if (statusIcon.parent != null)
			{
				contentPanel.remove(statusIcon);
			}
		}

		this.thumbnail.thumbnail = thumbnailCache.getThumbnail(message);
		IndicatorImages iconImage = IndicatorImages.DOWNLOAD;

		// thumbnail overlay icon
		if (thumbnailCache.isLoaded(message) != true)
		{
			// Reached only while the cache has no loaded thumbnail. Statuses -1, 0, 2 and 4 and
			// any unknown value give DOWNLOAD; 1 and 6 give PAUSE; 3 gives FULL_SCREEN; 5 gives
			// ERROR.
			switch (status)
			{
				case -1:
				case 0:
				case 2:
				case 4:
					iconImage = IndicatorImages.DOWNLOAD;
					break;
				case 1:
				case 6:
					iconImage = IndicatorImages.PAUSE;
					break;
				case 3:
					iconImage = IndicatorImages.FULL_SCREEN;
					break;
				case 5:
					iconImage = IndicatorImages.ERROR;
					break;
				default:
					iconImage = IndicatorImages.DOWNLOAD;
					break;
			}
		}
		else
		{
			iconImage = IndicatorImages.ERROR;
		}

		this.thumbnail.overlayIcon = iconImage;

		// Integer division by 1000, so 2,499,000 gives "2499KB" and 999 gives "0KB". A zero size
		// falls back to getDuration with the same format. When both are zero the caption is
		// cleared and a new fetch is submitted on every bind.
		long mediaSize = message.getFileSize();
		if (mediaSize != 0)
		{
			this.thumbnail.caption = Long.toString(mediaSize / 1000) + "KB";
		}
		else
		{
			mediaSize = message.getDuration();
			if (mediaSize != 0)
			{
				this.thumbnail.caption = Long.toString(mediaSize / 1000) + "KB";
			}
			else
			{
				ping.PingClient pingClient = com.ralnerex.j2me.xms.XmsControl.requireInstance().client;
				pingClient.getExecutor().submit(new MediaSizeFetcher(this, message, "image/png,image/jpeg,image/gif,application/json;", pingClient));
				this.thumbnail.caption = null;
			}
		}

		// The non-null branch recolours the sender label, and the else branch only clears its
		// text. A recycled row therefore keeps those colours.
		if (message.getTag() != null){
			senderLabel.getStyle().setBackground(timeLabel.getStyle().backgroundColor);
			senderLabel.getStyle().setForeground(0x807F80);
			String sender = app.common.EpnsCommunicator.getSenderPrefix(message.getNote());
			senderLabel.setText(sender);
		}
		else
			senderLabel.setText("");
	}

	/** The whole row takes a click: the message list opens or downloads its picture. */
	public ui.list.Drawable getComponentAt(int x, int y)
	{
		return this;
	}

	/**
	 * The cast requires the parent to be a ConversationListComponent; any other parent throws
	 * ClassCastException on press.
	 */
	protected void notifyPressed()
	{
		((ConversationListComponent) parent).onPictureClicked(message);
	}

	/**
	 * The row and its thumbnail are highlighted together so both always show the same state.
	 */
	public final void setHighlighted(boolean highlighted)
	{
		if (highlighted)
			highlight();
		else
			unhighlight();
		thumbnail.setHighlighted(highlighted);
	}
}
