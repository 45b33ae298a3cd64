/*
 * Draws each SelectionItem into one shared ContactRow: the name comes from the contact's
 * display-name property, and the indicator shows the selection. Fixed items get a blue background,
 * light foreground and are always checked. Other items get a black background, grey foreground and
 * a check that follows their selected flag. getBinding returns a label that is pre-selected and
 * named for focus styling.
 */
package app.chat.view;

import app.common.EpnsListener;
import chat.ContactProperty;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.ListBox;

final class SelectionRowRenderer implements EpnsListener
{
	private ContactRow row = new ContactRow();
	private Label focusIndicator = new Label();

	/** Creates a new instance of SelectionRowRenderer */
	public SelectionRowRenderer()
	{
		focusIndicator.setName("ListRendererFocus");
		// It is marked selected once here, so it always draws in its selected style wherever the
		// list uses it.
		focusIndicator.setSelected(true);
	}

	/** inheritDoc */
	@Override
    public Drawable getBinding()
	{
		return focusIndicator;
	}

	/** inheritDoc */
	@Override
    public Drawable bindWith(ListBox listBox, Object item, int itemIndex, boolean isFocused)
	{
		SelectionItem e = (SelectionItem) item;
		
		String name = e.contact.getString(ContactProperty.displayName);
		
		row.nameLabel.setText(name);

		// Both branches set the background, the foreground and the check, because the shared row
		// would otherwise keep the previous item's colors.
		if (e.fixed)
		{
			row.indicator.getStyle().setBackground(0x0071CF);
			row.indicator.getStyle().setForeground(0xDDF2FF, false);
			row.indicator.setChecked(true);
		}
		else
		{
			row.indicator.getStyle().setBackground(0x0);
			row.indicator.getStyle().setForeground(0xCCCCCC, false);
			row.indicator.setChecked(e.selected);
		}

		// The picture margin is set again on every bind, on the single row reused for all items.
		row.picture.getStyle().setMargin(0, 0, 0, 4);

		return row;
	}
}
