/*
 * Defines the commands as ActionType instances, each pairing a label with the names of the
 * parameters it requires, both handed to the ActionType constructor. The constructors are private,
 * so these constants are the only instances, and VALUES gathers a subset of them once all are
 * built.
 */
package ping;

import com.ralnerex.sdk.ActionType;

public final class XmsCommand extends ActionType {
	public static final XmsCommand SEND_MESSAGE = new XmsCommand("send_message", new String[] {"e_message", "e_user", "e_msgid"});
	/**
	 * Takes the same first three parameters as SEND_MESSAGE plus e_mediaurl and e_contenttype.
	 */
	private static XmsCommand SEND_MEDIA = new XmsCommand("send_media", new String[] {"e_message","e_user", "e_msgid", "e_mediaurl", "e_contenttype"});
	@SuppressWarnings("unused")
	private static final XmsCommand SEND_LOCATION = new XmsCommand("send_location", new String[] {"e_user", "e_lat", "e_lng", "e_msgid"});
	private static XmsCommand READ_MESSAGE = new XmsCommand("read_message", new String[] {"e_user", "e_msgid"});
	/**
	 * Shares the label read_message with READ_MESSAGE but requires e_msgids in place of e_msgid,
	 * so two distinct objects carry the same label.
	 */
	public static final XmsCommand READ_MESSAGES = new XmsCommand("read_message", new String[] {"e_user", "e_msgids"});
	/**
	 * Built with the label-only constructor, so it declares no required parameters.
	 */
	public static final XmsCommand RETRIEVE_CONTACTS = new XmsCommand("retrieve_contacts");
	private static XmsCommand ACCEPT_CONTACT = new XmsCommand("accept_contact", new String[] {"e_user"});
	private static XmsCommand REJECT_CONTACT = new XmsCommand("reject_contact", new String[] {"e_user"});
	private static XmsCommand BLOCK_CONTACT = new XmsCommand("block_contact", new String[] {"e_user"});
	private static XmsCommand UNBLOCK_CONTACT = new XmsCommand("unblock_contact", new String[] {"e_user"});
	@SuppressWarnings("unused")
	private static final XmsCommand DELETE_CONTACT = new XmsCommand("delete_contact", new String[] {"e_user"});
	public static final XmsCommand UNDELETE_CONTACT = new XmsCommand("undelete_contact", new String[] {"e_user"});
	public static final XmsCommand SESSION_INFO = new XmsCommand("session_info", new String[] {"e_user"});
	private static XmsCommand TYPING = new XmsCommand("typing", new String[] {"e_user", "e_mode", "e_ttl"});
	public static final XmsCommand UNIV_SEARCH = new XmsCommand("univ_search", new String[] {"e_searchval", "e_countrycode"});
	public static final XmsCommand REQUEST_CONTACT = new XmsCommand("request_contact", new String[] {"e_user"});
	public static final XmsCommand CREATE_GROUP_CONVERSATION = new XmsCommand("create_group_conversation", 
			new String[] {"e_groupname", "e_hidden", "e_participants", "e_type"});
	private static XmsCommand CHANGE_DISPLAY_NAME = new XmsCommand("change_display_name", new String[] {"e_user", "e_value"});
	private static XmsCommand ADD_CONVERSATION = new XmsCommand("add_conversation", new String[] {"e_groupid", "e_type"});
	public static final XmsCommand ADD_PARTICIPANTS = new XmsCommand("add_participants", new String[] {"e_groupid", "e_conversationid", "e_participants"});
	private static XmsCommand LEAVE_CONVERSATION = new XmsCommand("leave_conversation", new String[] {"e_groupid", "e_conversationid"});
	public static final XmsCommand GROUP_INFO = new XmsCommand("group_info", new String[] {"e_groupid", "e_requestedinfo"});
	private static XmsCommand CONTACT_PUSH_SETTINGS = new XmsCommand("contact_push_settings", new String[] {"e_user", "e_mute"});
	private static XmsCommand MARK_INVITED = new XmsCommand("mark_invited", new String[] {"e_user"});

	/**
	 * Must come after every constant it lists, because static fields are initialized in textual
	 * order. It holds 19 of the 24 constants; SEND_LOCATION, READ_MESSAGES, DELETE_CONTACT,
	 * UNDELETE_CONTACT and CHANGE_DISPLAY_NAME are not among them.
	 */
	private static final XmsCommand[] VALUES = new XmsCommand[] {
		SEND_MESSAGE, SEND_MEDIA, READ_MESSAGE, RETRIEVE_CONTACTS, ACCEPT_CONTACT,
		REJECT_CONTACT, BLOCK_CONTACT, UNBLOCK_CONTACT, SESSION_INFO, TYPING,
		UNIV_SEARCH, REQUEST_CONTACT, CREATE_GROUP_CONVERSATION, ADD_CONVERSATION,
		ADD_PARTICIPANTS, LEAVE_CONVERSATION, GROUP_INFO, CONTACT_PUSH_SETTINGS, MARK_INVITED,
	};

	/**
	 * In this class only RETRIEVE_CONTACTS is built through this constructor.
	 */
	private XmsCommand(String label) {
		super(label);
	}

	private XmsCommand(String label, String[] requiredParams) {
		super(label, requiredParams);
	}
}
