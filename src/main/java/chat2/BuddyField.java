package chat2;

import chat.ContactProperty;

/**
 * This class enumerates all available contact properties. It enforces unique
 * identifiers for contact properties and is used to check property types in Contact
 * objects.
 * 
 */
public final class BuddyField extends ContactProperty
{
	/**
	 * Each field pairs a property name with the value class given to ContactProperty. The
	 * constructor is private, so these constants are the only instances.
	 */
	public static final BuddyField userId = new BuddyField("USER_ID", stringClass);
	public static final BuddyField phoneNumber = new BuddyField("PHONE_NUMBER", stringClass);
	public static final BuddyField facebookId = new BuddyField("FACEBOOK_ID", stringClass);
	public static final BuddyField pictureUrl = new BuddyField("PICTURE_URL", stringClass);
	public static final BuddyField blocked = new BuddyField("BLOCKED", booleanClass);
	public static final BuddyField deleted = new BuddyField("DELETED", booleanClass);
	public static final BuddyField muted = new BuddyField("MUTED", booleanClass);
	/**
	 * Set by every Buddy constructor that takes a flag, so new buddies always hold TRUE or FALSE
	 * here.
	 */
	public static final BuddyField suggested = new BuddyField("SUGGESTED", booleanClass);
	public static final BuddyField accountDeleted = new BuddyField("ACC_DELETED", booleanClass);
	public static final BuddyField rejected = new BuddyField("REJECTED", booleanClass);
	/**
	 * Milliseconds, compared with System.currentTimeMillis() in Buddy.isAutoAdded.
	 */
	public static final BuddyField autoAddTime = new BuddyField("AUTOADD_TIME", longClass);
	public static final BuddyField outOfSync = new BuddyField("OUT_OF_SYNC", booleanClass);
	public static final BuddyField request = new BuddyField("REQUEST", booleanClass);
	/**
	 * Buddy matches this string against "ANONYMOUS", "SERVICE" and "GROUP".
	 */
	public static final BuddyField type = new BuddyField("TYPE", stringClass);
	public static final BuddyField lastConversation = new BuddyField("LAST_CONVERSATION",
			stringClass);
	/**
	 * When TRUE, Buddy.isContact accepts the buddy whatever its type.
	 */
	public static final BuddyField invited = new BuddyField("INVITED", booleanClass);
	public static final BuddyField url = new BuddyField("URL", stringClass);
	public static final BuddyField DESCRIPTION = new BuddyField("DESCRIPTION", stringClass);

	/**
	 * An array of all enumerated contact properties.
	 */
	public static final ContactProperty allFields[] = { userId, phoneNumber, facebookId, pictureUrl,
			blocked, deleted, muted, accountDeleted, rejected, autoAddTime, outOfSync, request, type,
			lastConversation, suggested, invited, url };

	/**
	 * Creates a contact property with a certain name and type.
	 * 
	 * @param fieldName
	 * @param fieldClass
	 */
	private BuddyField(final String fieldName, final Class fieldClass)
	{
		super(fieldName, fieldClass);
	}
}
