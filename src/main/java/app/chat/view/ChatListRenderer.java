package app.chat.view;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.emoticon.EmoticonParser;
import app.geom.Size;
import app.groupchat.InfoBoxMessage;
import chat.ChatMessage;
import chat.ChatSummary;
import chat.MediaChatMessage;
import chat2.GroupChat;
import com.ralnerex.j2me.util.TextUtils;
import ui.list.Drawable;
import ui.list.Image2;
import ui.list.ListBox;
import ui.list.UiThread;
import resources.Strings;
import theme.Style;

/**
 * Holds one ChatRow that is reused for every item, so each bind must set every field it changes;
 * values from the previous item otherwise carry over.
 */
final class ChatListRenderer implements EpnsListener {
	private ChatRow row = new ChatRow();
	private int maxHeight;
	private int maxWidth;

	public ChatListRenderer()
	{
	}

	/** inheritDoc */
	@Override
    public Drawable bindWith(ListBox listBox, Object item, int itemIndex, boolean isFocused)
	{
		ChatSummary chatSummary;
		GroupChat groupChat = null;

		// A row shows as selected only when the item is focused and the UI thread also reports
		// focus.
		boolean selected = UiThread.getInstance().isFocused() && isFocused;

		if (item instanceof GroupChat)
		{
			groupChat = (GroupChat) item;
			chatSummary = groupChat;
		}
		else
		{
			chatSummary = (ChatSummary) item;
		}

		ChatMessage lastMessage = chatSummary.getLastMessage();

		row.previewLabel.setHighlighted(groupChat != null);

		String urlOrIcon = "contactPlaceholderImage";

		// A null sender marks our own message, so the recipient's name is shown instead.
		String fullDisplayName = lastMessage.getFrom() == null ? EpnsCommunicator.getDisplayName(lastMessage.getTo())
				: EpnsCommunicator.getDisplayName(lastMessage.getFrom());

		if (groupChat != null)
		{
			urlOrIcon = selected ? "groupAvatarSelectedImage"
					: "groupAvatarImage";

			// The group title replaces the name only when it is non-empty; otherwise the last
			// message's name stays.
			if (groupChat.getTitle() != null && groupChat.getTitle().length() > 0)
			{
				fullDisplayName = groupChat.getTitle();
			}
		}

		Image2 icon = Strings.getInstance().getImage(urlOrIcon);

		Style pictureStyle = row.picture.getStyle();
		int pictureRightMargin = pictureStyle.getMargin(1);
		int pictureLeftMargin = pictureStyle.getMargin(3);
		int pictureTopMargin = pictureStyle.getMargin(0);
		int pictureBottomMargin = pictureStyle.getMargin(2);

		// The picture slot only grows, so rows stay aligned when icons differ. Icons of 40x40 and
		// then 48x32 give 48x40 plus the margins.
		maxWidth = Math.max(maxWidth, icon.getWidth());
		maxHeight = Math.max(maxHeight, icon.getHeight());
		row.picture.setPreferredSize(new Size(maxWidth + pictureRightMargin + pictureLeftMargin, maxHeight
				+ pictureBottomMargin + pictureTopMargin));
		row.picture.setImage(icon);

		String formatTimestamp = TextUtils.formatTimestamp(lastMessage.getTimestamp());

		row.nameLabel.setText(fullDisplayName);
		row.timeLabel.setText(formatTimestamp);

		boolean mediaMessage = (lastMessage instanceof MediaChatMessage);
		boolean infoMessage = (lastMessage instanceof InfoBoxMessage);

		boolean mine = lastMessage.getFrom() == null;
		String previewText;

		if (mediaMessage)
		{
			ChatRow.showMedia(row);

			String mediaIcon;

			if (!selected)
			{
				mediaIcon = mine ? "chatPictureIndicatorSentImage" : "chatPictureIndicatorReceivedImage";
			}
			else
			{
				mediaIcon = "chatPictureIndicatorSelectedImage";
			}

			String mediaStatus;

			if (mine)
			{
				// Status 3 selects the failed text; any other status counts as sent or received.
				if (lastMessage.getStatus() == 3)
				{
					mediaStatus = "pictureSendingFailed";
				}
				else
				{
					mediaStatus = "pictureSent";
				}
			}
			else
			{
				if (lastMessage.getStatus() == 3)
				{
					mediaStatus = "pictureReceivingFailed";
				}
				else
				{
					mediaStatus = "pictureReceived";
				}
			}

			Image2 mediaStatusIcon = Strings.getInstance().getImage(mediaIcon);
			ChatRow.getMediaIcon(row).setImage(mediaStatusIcon);
			previewText = Strings.getInstance().getString(mediaStatus, "x");
		}
		else
		{
			ChatRow.showPreview(row);
			// An info message never shows its own text, only the "noMessagesYet" string.
			previewText = infoMessage ? Strings.getInstance().getString("noMessagesYet", "x") : EmoticonParser.getInstance()
					.replaceEmoticons(lastMessage.getMessage());
		}

		String firstToken = "";

		// In group chats the preview starts with the sender's first name. A null note means we
		// sent it and gives "You". Media uses ": " and text uses ":@".
		if (groupChat != null && !infoMessage)
		{
			String strFriendName = lastMessage.getNote();

			String friendName;

			if (strFriendName != null)
			{
				friendName = EpnsCommunicator.getDisplayName(strFriendName);
				friendName = EpnsCommunicator.firstWord(friendName);

			}
			else
			{
				friendName = Strings.getInstance().getString("you", "You");
			}

			firstToken = new StringBuffer().append(friendName)
					.append(mediaMessage ? ": " : ":@").toString();
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(firstToken);
		buffer.append(previewText);

		if (mediaMessage)
		{
			// The colour is set on every bind because the row and its style are shared across
			// items.
			ChatRow.getMediaPreviewLabel(row).getStyle().setColor(mine ? 0x0071CF : 0x424242);
			ChatRow.getMediaPreviewLabel(row).setText(buffer.toString());
		}
		else
		{
			row.previewLabel.getStyle().setColor(mine ? 0x0071CF : 0x424242);
			row.previewLabel.setText(buffer.toString());
		}

		// Any unread count above zero shows the icon.
		boolean unread = chatSummary.getUnreadCount() > 0;
		ChatRow.setUnreadVisible(row, unread);

		row.setSelected(selected);

		return row;
	}

	/** inheritDoc */
	@Override
    public Drawable getBinding()
	{
		return null;
	}
}
