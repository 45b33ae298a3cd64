/*
 * Turns contact-list items into a drawable row, keyed by ContactListModel.getItemType. Type 0
 * items are Buddy contacts: they fill a NewContactRow with the display name, a new-contact icon
 * when auto-added and a "Blocked" suffix. Type 1 items are ContactGroups: they fill a MoreRow as
 * "title (total)". Any other type logs an error and returns a blank MoreRow.
 */
package app.chat.view;

import app.common.EpnsListener;
import app.list.ContactGroup;
import app.list.ContactListModel;
import app.util.Logger;
import chat.PropertyHolder;
import chat2.Buddy;
import com.ralnerex.j2me.xms.XmsControl;
import ping.contact.PingContactControl;
import ui.list.Drawable;
import ui.list.ListBox;

final class ContactListRenderer implements EpnsListener
{
	/**
	 * One instance of each row is reused for every item bound, so each bind must reset every field
	 * it shows.
	 */
	private NewContactRow contactRow = new NewContactRow();
	private MoreRow moreRow = new MoreRow();

	public ContactListRenderer()
	{
	}

	/** inheritDoc */
	@Override
    public Drawable bindWith(ListBox listBox, Object item, int itemIndex, boolean isFocused)
	{
		listBox.getModel();

		 if ((ContactListModel.getItemType(item)) == 0) {

			contactRow.setSelected(isFocused);

			Buddy contact = (Buddy) item;

			String name = ((PingContactControl) XmsControl.requireInstance().client.getContactControl())
					.getDisplayName((PropertyHolder) contact);

			contactRow.nameLabel.setText(name);

			boolean autoAdded = contact.isAutoAdded(); 

			// This is called on every bind so the icon state of the previous contact never carries
			// over to this one.
			NewContactRow.setNewContactVisible(contactRow, autoAdded);

			// The suffix is appended with no separator: a blocked contact named "Kim" shows as
			// "KimBlocked".
			if (contact.isBlocked())
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(name);
				buffer.append("Blocked");
				contactRow.nameLabel.setText(buffer.toString());
			}

			contactRow.picture.getStyle().setMargin(0, 0, 0, 4);

			return contactRow;
		}
		else if ((ContactListModel.getItemType(item)) == 1)
		{
			moreRow.setSelected(isFocused);

			ContactGroup contactGroup = (ContactGroup) item;

			// For example, title "Friends" with total 12 gives "Friends (12)".
			StringBuffer buffer = new StringBuffer();
			buffer.append(contactGroup.title);
			buffer.append(" (");
			buffer.append(contactGroup.total);
			buffer.append(")");

			moreRow.label.setText(buffer.toString());

			return moreRow;
		}
		else
		{
			Logger.logError("ListCellRenderer", " ContactListAdapter.ITEM_TYPE_MORE_SUGGESTIONS not supported now ");

			moreRow.setSelected(isFocused);

			// The text is cleared because the shared row would otherwise still show the last group
			// title.
			moreRow.label.setText("");

			return moreRow;
		}
	}

	/** inheritDoc */
	@Override
    public Drawable getBinding()
	{
		return null;
	}
}
