/*
 * A multi-select contact list in which each visible contact is wrapped in a SelectionItem.
 * Contacts whose key is in forcedIds are fixed: they count as selected and cannot be toggled.
 * Blocked, service and suggested contacts are left out unless forced. reloadContacts rebuilds the
 * list, keeping earlier selections and the previous index when it is still in range, and choosing
 * an entry toggles it.
 */
package app.chat.view;

import java.util.Enumeration;
import java.util.Vector;

import chat2.Buddy;
import com.ralnerex.j2me.xms.XmsControl;
import ping.contact.PingContactControl;
import listview.ListModel;

public final class SelectableContactList extends ChatListBase
{
	private final ListModel list;
	/**
	 * The contact keys to force in; null means no contact is forced.
	 */
	private Vector forcedIds;

	/** Creates a new instance of SelectableContactList */
	public SelectableContactList()
	{
		this(null);
	}

	/** Creates a new instance of SelectableContactList */
	public SelectableContactList(Vector forcedIds)
	{
		this.forcedIds = forcedIds;

		list = new ListModel();
		setModel(list);

		reloadContacts();

		visibleCount = 1;
		setRenderer(new SelectionRowRenderer());

		itemGap = 0;
	}

	public synchronized void reloadContacts()
	{
		XmsControl xms = XmsControl.requireInstance();
		Vector allContacts;
		allContacts = ((PingContactControl) xms.client.getContactControl()).getVisibleContacts();

		// The selection is read before clear(), since clearing drops the items that hold it;
		// matching uses Vector.contains, which compares with equals.
		Vector selectedContacts = getSelected();

		int oldSel = list.selectedIndex;
		list.clear();

		Enumeration cEnum = allContacts.elements();

		while (cEnum.hasMoreElements())
		{
			Buddy contact = (Buddy) cEnum.nextElement();

			boolean forced = (forcedIds != null) && forcedIds.contains(contact.getKey());

			// A blocked contact is skipped unless forced; if forced it is kept and marked fixed.
			if (contact.isBlocked() || contact.isService() || contact.isSuggested())
			{
				if (!forced)
				{
					continue;
				}
			}

			boolean selected = selectedContacts.contains(contact);

			SelectionItem e = new SelectionItem(contact, selected, forced);
			list.add(e);
		}

		// The old index is restored only if it is still in range: index 5 with 3 items after
		// reload is dropped, and -1 (none) is never restored.
		if (oldSel != -1 && oldSel < list.items.size())
		{
			list.setIndex(oldSel);
		}
	}

	public Vector getSelected()
	{
		Vector res = new Vector();

		for (int i = 0; i < list.items.size(); i++)
		{
			SelectionItem e = (SelectionItem) list.getValue(i);

			// Fixed entries are included even when their selected flag is false.
			if (e.selected || e.fixed)
			{
				res.addElement(e.contact);
			}
		}

		return res;
	}

	public void onItemSelected()
	{
		int sel = list.selectedIndex;

		if (sel == -1)
		{
			return;
		}

		SelectionItem item = (SelectionItem) list.getValue(sel);

		// Fixed entries never toggle, so forced contacts stay selected.
		if (item.fixed)
		{
			return;
		}

		item.selected = !item.selected;
		// The layout is refreshed so the row redraws its check indicator with the new state.
		onLayoutChanged();
	}
}
