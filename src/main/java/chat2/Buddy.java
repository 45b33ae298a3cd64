/*
 * Wraps a contact whose state lives in typed properties keyed by BuddyField. Each flag getter uses
 * Boolean.TRUE.equals, so a missing or non-TRUE value reads as false. isContact combines those
 * flags with the type string to decide whether the entry counts as a regular contact.
 */
package chat2;

import chat.Contact;
import chat.ContactProperty;

/**
 * Encapsulates the basic attributes of buddy data.
 * 
 */
public class Buddy extends Contact
{
	/**
	 * Cached isAutoAdded result; null means it has not been computed for the current autoAddTime.
	 */
	private Boolean autoAdded;

	public Buddy(final boolean suggested)
	{
		set(BuddyField.suggested, suggested ? Boolean.TRUE : Boolean.FALSE);
	}

	public Buddy(final Buddy sourceBuddy)
	{
		super(sourceBuddy);
	}

	public final String getKey()
	{
		return getString(BuddyField.userId);
	}

	public final boolean isRejected()
	{
		return Boolean.TRUE.equals(get(BuddyField.rejected));
	}

	public final boolean isSuggested()
	{
		return Boolean.TRUE.equals(get(BuddyField.suggested));
	}

	public final boolean isBlocked()
	{
		return Boolean.TRUE.equals(get(BuddyField.blocked));
	}

	public final boolean isMuted()
	{
		return Boolean.TRUE.equals(get(BuddyField.muted));
	}

	public final boolean isDeleted()
	{
		return Boolean.TRUE.equals(get(BuddyField.deleted));
	}

	public final boolean isAccountDeleted()
	{
		return Boolean.TRUE.equals(get(BuddyField.accountDeleted));
	}

	public final boolean isOutOfSync()
	{
		return Boolean.TRUE.equals(get(BuddyField.outOfSync));
	}

	public final boolean isContact()
	{
		// An anonymous-typed buddy passes only when invited; any other type, including a missing
		// one, passes without the invited flag.
		return !isOutOfSync()
				&& !isRejected()
				&& !isDeleted()
				&& !isGroup()
				&& !isAccountDeleted()
				&& (Boolean.TRUE.equals(get(BuddyField.invited)) || !"ANONYMOUS"
						.equals(get(BuddyField.type)));
	}

	public final synchronized void lock()
	{
	}

	public final void set(final ContactProperty key, final Object value)
	{
		super.set(key, value);
		// Calling super.set first means that when the cache is cleared here, the next isAutoAdded
		// call reads the new time.
		if (BuddyField.autoAddTime.equals(key))
		{
			autoAdded = null;
		}
	}

	public final boolean isAutoAdded()
	{
		// A cached FALSE is returned as is, but a cached TRUE is recomputed, so the answer turns
		// false once the window has passed.
		if (null == autoAdded || autoAdded.booleanValue())
		{
			autoAdded = Boolean.FALSE;
			// The window is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. A missing time, or one at
			// least that far in the past, leaves the cache FALSE.
			final Long autoAddTime = (Long) get(BuddyField.autoAddTime);
			// auto-added within the last two days
			if (null != autoAddTime
					&& System.currentTimeMillis() - autoAddTime < 2L * 24L * 60L * 60L * 1000L)
			{
				autoAdded = Boolean.TRUE;
			}
		}

		return autoAdded;
	}

	public final boolean isService()
	{
		return "SERVICE".equals(get(BuddyField.type));
	}

	public final boolean isGroup()
	{
		return "GROUP".equals(get(BuddyField.type));
	}
}
