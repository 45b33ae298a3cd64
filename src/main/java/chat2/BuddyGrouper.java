/*
 * Routes each contact into the child node of parent whose user data matches the contact's
 * suggested flag, and creates that node when none matches. compare orders such nodes with the
 * FALSE group before the TRUE group.
 */
package chat2;

import app.common.EpnsListener;
import app.util.TreeSet;

import chat.ContactGroupNode;
import chat.Contact;

import java.util.Enumeration;

/**
 * Groups contacts into child nodes by their suggested flag.
 */
public final class BuddyGrouper implements EpnsListener
{
	private final EpnsListener delegate;

	public BuddyGrouper(final EpnsListener delegate)
	{
		if (null == delegate)
		{
			throw new IllegalArgumentException();
		}
		this.delegate = delegate;
	}

	@Override
	public final void dispatch(final Contact contact, final TreeSet children,
			final ContactGroupNode parent)
	{
		// A contact that is not a Buddy always falls into the FALSE group.
		final Boolean type = (contact instanceof Buddy && ((Buddy) contact).isSuggested()) ? Boolean.TRUE : Boolean.FALSE;
		for (final Enumeration e = children.elements(); e.hasMoreElements();)
		{
			final ContactGroupNode childNode = (ContactGroupNode) e.nextElement();
			if (((Boolean) childNode.getUserData()).equals(type))
			{
				childNode.addContact(contact);
				return;
			}
		}

		// The new node is labelled "true" or "false" and is built with the delegate passed to the
		// constructor.
		final ContactGroupNode newNode = new ContactGroupNode(type.toString(), delegate, parent);
		newNode.setUserData(type);
		// Starts at index 1, so the parent's first observer is not copied to the new node; all
		// later ones are.
		for (int i = 1; i < parent.observers.size(); ++i)
		{
			newNode.addObserver((EpnsListener) parent.observers.elementAt(i));
		}
		parent.children.add(newNode);
		newNode.addContact(contact);
	}

	public final int compare(final Object o1, final Object o2)
	{
		final Boolean b1 = (Boolean) ((ContactGroupNode) o1).getUserData();
		final Boolean b2 = (Boolean) ((ContactGroupNode) o2).getUserData();
		if (b1.equals(Boolean.FALSE) && b2.equals(Boolean.TRUE))
		{
			return -1;
		}
		else if (b1 == b2)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

}
