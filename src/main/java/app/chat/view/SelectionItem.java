/*
 * One contact in a selectable list, with a mutable selected flag and a fixed flag that locks the
 * contact as selected.
 */
package app.chat.view;

import chat2.Buddy;

final class SelectionItem
{
	public SelectionItem(Buddy contact, boolean selected, boolean fixed)
	{
		this.contact = contact;
		this.selected = selected;
		this.fixed = fixed;
	}

	final Buddy contact;
	boolean selected;
	final boolean fixed;
}
