/*
 * Pairs a contact identity with a label string; both are set once in the constructor and only read
 * afterwards.
 */
package event;

public class ContactAlias {
	private final String label;
	private final ContactIdentity contact;
	
	public ContactAlias(ContactIdentity contact, String label){
		this.contact = contact;
		this.label = label;
	}
	
	public final ContactIdentity getContact(){
		return contact;
	}
	
	public final String getLabel(){
		return label;
	}
}
