package chat2;

import chat.ContactProperty;

/**
 * This class enumerates all available client properties. It enforces unique
 * identifiers for client property and is used to check Property types in Client
 * objects.
 * 
 */
public final class ClientProperty extends ContactProperty
{
	/**
	 * These are private, so they can be reached only through allProperties.
	 */
	private static ClientProperty phoneOsName = new ClientProperty("phone_os_name",
			ClientProperty.stringClass);
	private static ClientProperty protocolVersion = new ClientProperty("protocol_version",
			ClientProperty.stringClass);
	private static ClientProperty pushEnabled = new ClientProperty("push_enabled",
			ClientProperty.booleanClass);
	private static ClientProperty connected = new ClientProperty("connected",
			ClientProperty.booleanClass);

	/**
	 * Last update time of a client resource
	 */
	public static final ClientProperty lastUpdated = new ClientProperty("last_updated",
			ClientProperty.longClass);

	/**
	 * Last seen time
	 */
	public static final ClientProperty lastSeen = new ClientProperty("last_seen",
			ClientProperty.longClass);

	/**
	 * Capabilities of a client
	 */
	public static final ClientProperty capabilities = new ClientProperty("capabilities",
			ClientProperty.longClass);

	public static final ClientProperty active = new ClientProperty("active",
			ClientProperty.booleanClass);

	/**
	 * An array of all enumerated Property types.
	 */
	public static final ClientProperty allProperties[] = { phoneOsName, protocolVersion, pushEnabled,
			connected, lastUpdated, lastSeen, capabilities, active };

	/**
	 * Creates a Property with a certain name and type.
	 * 
	 * @param fieldName
	 * @param fieldClass
	 */
	private ClientProperty(final String fieldName, final Class fieldClass)
	{
		super(fieldName, fieldClass);
	}
}
