package chat2;

import chat.ContactProperty;

/**
 * This class enumerates all available location properties. It enforces unique
 * identifiers for location property and is used to check Property types in
 * Location objects.
 * 
 */
public final class LocationField extends ContactProperty
{
	/**
	 * The coordinates are doubles and the timestamp a long. Distance and ttl are integers, so
	 * NearbyBuddy boxes its int arguments.
	 */
	public static final LocationField latitude = new LocationField("LATITUDE", doubleClass);
	public static final LocationField longitude = new LocationField("LONGITUDE", doubleClass);
	public static final LocationField distance = new LocationField("DISTANCE", integerClass);
	public static final LocationField ttl = new LocationField("TTL", integerClass);
	public static final LocationField timestamp = new LocationField("TIMESTAMP", longClass);

	static
	{
		/**
		 * An array of all enumerated LocationField types.
		 */
		final LocationField allFields[] = { latitude, longitude, distance, ttl,
				timestamp };
	}

	/**
	 * Creates a LocationField with a certain name and type.
	 * 
	 * @param fieldName
	 * @param fieldClass
	 */
	private LocationField(final String fieldName, final Class fieldClass)
	{
		super(fieldName, fieldClass);
	}
}
