/*
 * Builds a suggested buddy from a nearby-user result. The id and display name are stored as
 * contact properties, while position, distance, time-to-live and timestamp go under LocationField
 * keys.
 */
package chat2;

import chat.ContactProperty;

public final class NearbyBuddy extends Buddy
{
	public NearbyBuddy(final String userId, final double latitude, final double longitude,
			final String userName, final int distance, final int timeToLive, final long timestamp)
	{
		super(true);
		set(BuddyField.userId, userId);
		set(ContactProperty.displayName, userName);
		set(LocationField.latitude, new Double(latitude));
		set(LocationField.longitude, new Double(longitude));
		set(LocationField.distance, new Integer(distance));
		set(LocationField.ttl, new Integer(timeToLive));
		set(LocationField.timestamp, new Long(timestamp));
	}

	/**
	 * Identifies the buddy by user id alone.
	 */
	public final String toString()
	{
		return getString(BuddyField.userId);
	}
}
