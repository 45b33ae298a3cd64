/*
 * Keeps a contact tree and a key-indexed table in step and notifies listeners of changes.
 * putContact and refreshContacts update both structures while holding this object's lock, then
 * fire a ContactEvent after releasing it, so listener code never runs under that lock.
 */
package app.chat;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.util.Logger;

import chat.Contact;
import chat.ContactGroupNode;

import event.ContactAction;
import event.ContactEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ContactControl
{
	public ContactControl()
	{
		contacts = new ContactGroupNode();
		contactsById = new Hashtable();
		listeners = new Vector(4);
	}

	public final synchronized ContactGroupNode getContacts()
	{
		return contacts;
	}

	public final void addListener(EpnsListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(
					"ContactEventListener must not be null");
		}
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
			{
				listeners.addElement(listener);
			}
		}
	}

	public final void removeListener(EpnsListener listener)
	{
		synchronized (listeners)
		{
			listeners.removeElement(listener);
		}
	}

	public final void fireEvent(ContactEvent event)
	{
		Vector ll;
		synchronized (listeners)
		{
			ll = EpnsCommunicator.copyVector(listeners);
		}
		Enumeration enu = ll.elements();
		while (enu.hasMoreElements())
		{
			EpnsListener client = (EpnsListener) enu.nextElement();
			try
			{
				// Listeners are called on a copy of the list, and a Throwable from one is logged
				// so the others still run.
				client.onRequest(event);
			}
			catch (Throwable e)
			{
				Logger
						.logException("ContactControl", (new StringBuffer())
								.append("Throwable thrown in ").append(
										client.getClass()).toString(), e);
			}
		}
	}

	public final Contact getContact(String key)
	{
		return (Contact) contactsById.get(key);
	}

	public void putContact(Contact add)
	{
		ContactEvent event2send = null;
		synchronized (this)
		{
			// Hashtable.put returns the entry replaced under the same key, so a second put for key
			// k removes the old contact from the tree and yields contactUpdate, while the first
			// yields contactAdd.
			Object existing = contactsById.put(add.getKey(), add);
			if (existing != null)
			{
				contacts.removeContact((Contact) existing);
			}
			contacts.addContact(add);
			event2send = new ContactEvent(
					(existing == null) ? ContactAction.contactAdd
							: ContactAction.contactUpdate, add);
		}
		fireEvent(event2send);
	}

	public void refreshContacts()
	{
		// An empty tree is left alone and no event is fired.
		if (contacts.getSize() != 0)
		{
			synchronized (this)
			{
				contacts.clear();
				// After the tree is cleared, the comparator and grouper are applied again when
				// they are set.
				if (contactComparator != null)
				{
					contacts.setComparator(contactComparator);
				}
				if (contactGrouper != null)
				{
					contacts.addObserver(contactGrouper);
				}
				contactsById.clear();
			}
			fireEvent(new ContactEvent(ContactAction.contactModelChanged));
		}
	}

	private final Vector listeners;

	public final ContactGroupNode contacts;

	private final Hashtable contactsById;

	public EpnsListener contactComparator;

	public EpnsListener contactGrouper;

	public com.ralnerex.sdk.Client connection;
}
