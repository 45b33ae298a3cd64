/*
 * A list row with a placeholder picture on the left, the contact name in the center and a
 * ContactIndicator on the right. SelectionRowRenderer reuses a single instance, setting the name
 * and the indicator's colors and checked state for each item. setSelected passes the flag to the
 * picture and name but not to the indicator, whose look is set by the renderer instead. Unfocused
 * rows are filled by a flat painter; a focused row uses the inherited background.
 */
package app.chat.view;

import app.common.EpnsCommunicator;
import layout.BorderLayout;
import ui.list.Container;
import ui.list.Graphics;
import ui.list.Image2;
import ui.list.Indicator;
import ui.list.Label;
import ui.theme.BackgroundPainter;
import resources.Strings;

final class ContactRow extends Container
{
	final Label picture = new Label();
	final Label nameLabel;
	/**
	 * The indicator's colors and checked state are not set here; the renderer sets them on every
	 * bind.
	 */
	final Indicator indicator;

	private BackgroundPainter painter;

	ContactRow()
	{
		super(new BorderLayout());

		Image2 icon = Strings.getInstance().getImage("contactPlaceholderImage");
		picture.setImage(icon);
		picture.setName("DisplayContactPicture");
		picture.getStyle().setAlignment(0, false);
		add("West", picture);

		// A zero-padding center container holds the name so it lines up with the picture.
		Container centerContainer = new Container(new BorderLayout(1));
		centerContainer.getStyle().setPadding(0, 0, 0, 0);

		nameLabel = new Label();
		nameLabel.setName("NameLabel");
		nameLabel.getStyle().setAlignment(0, false);
		centerContainer.add(nameLabel);

		add("Center", centerContainer);

		indicator = new ContactIndicator();
		add("East", indicator);

		painter = EpnsCommunicator.createBackgroundPainter(0xF0F0F0);

		setName("ListRow");
	}

	/** inheritDoc */
	@Override
    public void setSelected(boolean flag)
	{
		super.setSelected(flag);
		picture.setSelected(flag);
		nameLabel.setSelected(flag);
	}

	/** inheritDoc */
	@Override
    protected void paintBackground(Graphics graphics)
	{
		// A focused row falls back to the inherited background so the focus highlight still shows.
		if (!hasFocus())
		{
			painter.paint(graphics, this);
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
}
