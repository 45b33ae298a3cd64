/*
 * A list row that shows a contact picture on the left, a name and time line on top and, below it,
 * either a one-line text preview or a media icon with a label, plus an unread icon on the right.
 * The static helpers put either the preview or the media panel into the center slot of the row
 * panel, and add or remove the unread icon. Each helper checks the component's parent first, so
 * repeated calls never add a component twice. setSelected passes the selection flag on to the
 * child labels so they restyle together. The background uses a flat painter except when the row
 * has focus.
 */
package app.chat.view;

import app.common.EpnsCommunicator;
import layout.BorderLayout;
import ui.list.Container;
import ui.list.Graphics;
import ui.list.Label;
import ui.theme.BackgroundPainter;
import resources.Strings;

final class ChatRow extends Container {
	final Label nameLabel;
	final Label timeLabel;
	/**
	 * The preview does not wrap and cannot take focus; it starts hidden, and only showPreview
	 * makes it visible.
	 */
	final WrappedTextField previewLabel;

	final Label picture = new Label();

	private final BackgroundPainter backgroundPainter;

	private Container nameAndTimePanel;
	private Container contentPanel;
	private final Container rowPanel;
	private final Label unreadIcon;

	/**
	 * The media panel and its two labels are built here but are not attached until showMedia puts
	 * the panel into the row panel.
	 */
	private Container mediaPanel;
	private Label mediaIcon;
	private Label mediaPreviewLabel;

	ChatRow()
	{
		super(new BorderLayout());

		picture.setName("DisplayContactPicture");
		picture.getStyle().setAlignment(0, false);
		add("West", picture);


		nameLabel = new Label();
		nameLabel.setName("NameLabel");

		timeLabel = new Label();
		timeLabel.setName("TimeLabel");

//		end initial gui

		rowPanel = new Container(new BorderLayout());


		previewLabel = new WrappedTextField();
		WrappedTextField.clearCache();
		previewLabel.setWrap(false);
		previewLabel.focusable = false;

		previewLabel.setName("PreviewLabel");
		// The preview is attached to the row panel but stays invisible until showPreview runs, so
		// a new row shows no preview text.
		previewLabel.setVisible(false);

		// prepare media components.
		mediaIcon = new Label();
		mediaIcon.setName("MediaIconInChatsList");

		mediaPreviewLabel = new Label();
		mediaPreviewLabel.setName("PreviewLabel");

		mediaPanel = new Container(new BorderLayout(1));
		mediaPanel.add(mediaIcon);
		mediaPanel.add(mediaPreviewLabel);

		rowPanel.add("Center", previewLabel);

		// The unread icon starts attached and visible; setUnreadVisible(row, false) detaches it.
		unreadIcon = new Label(Strings.getInstance().getImage("unreadMessageIconImage"));
		unreadIcon.setName("UnreadMessageIcon");
		rowPanel.add("East", unreadIcon);

		nameAndTimePanel = new Container(new BorderLayout());
		nameAndTimePanel.getStyle().setPadding(0, 0, 0, 0);
		nameAndTimePanel.add("Center", nameLabel);
		nameAndTimePanel.add("East", timeLabel);

		// The content panel stacks the name-and-time line above the row panel that holds the
		// preview or media and the unread icon.
		contentPanel = new Container(new BorderLayout(2));
		contentPanel.add(nameAndTimePanel);
		contentPanel.add(rowPanel);

		add("Center", contentPanel);

		// This painter fills the row only when it lacks focus; a focused row uses the inherited
		// background instead.
		backgroundPainter = EpnsCommunicator.createBackgroundPainter(0xF0F0F0);

		setName("ListRow");
	}

	/** inheritDoc */
	@Override
    public void setSelected(boolean flag)
	{
		super.setSelected(flag);
		picture.setSelected(flag);
		nameLabel.setSelected(flag);
		timeLabel.setSelected(flag);
		previewLabel.setSelected(flag);

		// The media labels get the flag even while their panel is detached, so a later showMedia
		// shows them already styled to match.
		mediaPreviewLabel.setSelected(flag);
		mediaIcon.setSelected(flag);
	}

	/** inheritDoc */
	@Override
    protected void paintBackground(Graphics graphics)
	{
		if (!hasFocus())
		{
			backgroundPainter.paint(graphics, this);
		}
		else
		{
			super.paintBackground(graphics);
		}
	}

	/** inheritDoc */
	@Override
    public void onLayoutChanged()
	{
	}

	/** inheritDoc */
	@Override
    public void setBounds(int x, int y, int width, int height)
	{
	}

	/**
	 * Hides the preview, detaches it if attached, and puts the media panel into the center slot;
	 * calling it twice leaves one media panel attached.
	 */
	static void showMedia(ChatRow row)
	{
		row.previewLabel.setVisible(false);
		row.mediaPanel.setVisible(true);

		if (row.previewLabel.parent != null)
		{
			row.rowPanel.removeItem(row.previewLabel);
		}

		if (row.mediaPanel.parent == null)
		{
			row.rowPanel.add("Center", row.mediaPanel);
		}
	}

	static Label getMediaIcon(ChatRow row)
	{
		return row.mediaIcon;
	}

	/**
	 * Mirrors showMedia: detaches the media panel and reattaches the preview in the center slot,
	 * so exactly one of the two fills it afterwards.
	 */
	static void showPreview(ChatRow row)
	{
		row.previewLabel.setVisible(true);
		row.mediaPanel.setVisible(false);

		if (row.mediaPanel.parent != null)
		{
			row.rowPanel.removeItem(row.mediaPanel);
		}

		if (row.previewLabel.parent == null)
		{
			row.rowPanel.add("Center", row.previewLabel);
		}
	}

	static Label getMediaPreviewLabel(ChatRow row)
	{
		return row.mediaPreviewLabel;
	}

	/**
	 * When true, the icon is re-added to the east slot of the row panel only if it has no parent.
	 * When false, it is removed from whatever parent currently holds it.
	 */
	static void setUnreadVisible(ChatRow row, boolean value)
	{
		row.unreadIcon.setVisible(value);

		if (value)
		{
			if (row.unreadIcon.parent == null)
			{
				row.rowPanel.add("East", row.unreadIcon);
			}
		}
		else
		{
			if (row.unreadIcon.parent != null)
			{
				row.unreadIcon.parent.removeItem(row.unreadIcon);
			}
		}
	}
}
