/*
 * Fixed set of contact-related action constants that serve as event sources. The class is final
 * and its constructor is private, so the constants below are the only instances and can be
 * compared by identity. Both toString and getName2 return the upper-case name each constant was
 * built with. Most constants come in Ok/Failed pairs.
 */
package event;

import app.common.EpnsListener;

public final class ContactAction implements EpnsListener {
		/**
		 * Declared before the constants, so its zero initializer runs first and each constant's
		 * construction adds one, reaching 28 once the class is loaded.
		 */
		private static int instanceCount = 0;
		private final String name;
		public static final ContactAction contactModelChanged = new ContactAction("CONTACTMODEL_CHANGED");
		public static final ContactAction contactAdd = new ContactAction("CONTACT_ADD");
		public static final ContactAction contactUpdate = new ContactAction("CONTACT_UPDATE");
		/**
		 * Private, unlike contactDeleteOk and contactDeleteFailed, so only code in this class can
		 * reach it.
		 */
		private static ContactAction contactDelete = new ContactAction("CONTACT_DELETE");
		public static final ContactAction contactSuggested = new ContactAction("CONTACT_SUGGESTED");
		public static final ContactAction contactAcceptOk = new ContactAction("CONTACT_ACCEPT_OK");
		public static final ContactAction contactAcceptFailed = new ContactAction("CONTACT_ACCEPT_FAILED");
		/**
		 * The reject pair is private, like contactDelete, and is reachable only from inside this
		 * class.
		 */
		private static ContactAction contactRejectOk = new ContactAction("CONTACT_REJECT_OK");
		private static ContactAction contactRejectFailed = new ContactAction("CONTACT_REJECT_FAILED");
		public static final ContactAction contactBlockOk = new ContactAction("CONTACT_BLOCK_OK");
		public static final ContactAction contactBlockFailed = new ContactAction("CONTACT_BLOCK_FAILED");
		public static final ContactAction contactUnblockOk = new ContactAction("CONTACT_UNBLOCK_OK");
		public static final ContactAction contactUnblockFailed = new ContactAction("CONTACT_UNBLOCK_FAILED");
		public static final ContactAction contactDeleteOk = new ContactAction("CONTACT_DELETE_OK");
		public static final ContactAction contactDeleteFailed = new ContactAction("CONTACT_DELETE_FAILED");
		public static final ContactAction contactUndeleteOk = new ContactAction("CONTACT_UNDELETE_OK");
		public static final ContactAction contactUndeleteFailed = new ContactAction("CONTACT_UNDELETE_FAILED");
		public static final ContactAction changeDisplayNameOk = new ContactAction("CHANGE_DISPLAY_NAME_OK");
		public static final ContactAction changeDisplayNameFailed = new ContactAction("CHANGE_DISPLAY_NAME_FAILED");
		public static final ContactAction contactTypingStateChanged = new ContactAction("CONTACT_TYPINGSTATE_CHANGED");
		public static final ContactAction contactAutoAdded  = new ContactAction("CONTACT_AUTOADDED");
		public static final ContactAction contactLookupOk  = new ContactAction("CONTACT_LOOKUP_OK");
		public static final ContactAction contactLookupFailed  = new ContactAction("CONTACT_LOOKUP_FAILED");
		/**
		 * The lookup failures are split into a general failure and two more specific causes. Each
		 * is a distinct constant, so code comparing by identity can tell them apart.
		 */
		public static final ContactAction contactLookupFailedNoUser  = new ContactAction("CONTACT_LOOKUP_FAILED_NO_USER");
		public static final ContactAction contactLookupFailedOwnPinOrNumber  = new ContactAction("CONTACT_LOOKUP_FAILED_OWN_PIN_OR_NUMBER");
		public static final ContactAction contactBatchUpdated = new ContactAction("CONTACT_BATCH_UPDATED");
		public static final ContactAction suggestionLookupOk = new ContactAction("SUGGESTION_LOOKUP_OK");
		public static final ContactAction suggestionLookupFailed = new ContactAction("SUGGESTION_LOOKUP_FAILED");

		/**
		 * Static initializers run in textual order, so this block runs after every field
		 * initializer above has created its constant.
		 */
		static 
		{
			// list of all values, not used further
			ContactAction[] values =
			{
				contactModelChanged, contactAdd, contactUpdate, contactDelete,
				contactSuggested, contactAcceptOk, contactAcceptFailed, contactRejectOk,
				contactRejectFailed, contactBlockOk, contactBlockFailed, contactUnblockOk,
				contactUnblockFailed,  contactTypingStateChanged, contactAutoAdded,
				contactLookupOk, contactLookupFailed, contactLookupFailedNoUser,
				contactLookupFailedOwnPinOrNumber, contactDeleteOk, contactDeleteFailed,
				contactUndeleteOk, contactUndeleteFailed, contactBatchUpdated,
				suggestionLookupOk, suggestionLookupFailed
			};
		}

		/**
		 * The counter rises once per call, and only the field initializers above call this
		 * constructor.
		 */
		private ContactAction(String name){
			instanceCount++;
			this.name = name;
		}
		
		public final String getName2(){
			return name;
		}

	    /**
	     * Returns the same string as getName2, for example CONTACT_ADD for contactAdd.
	     */
	    public final String toString() {
	        return this.name;
	    }

	}
