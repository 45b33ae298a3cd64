/*
 * Five contact categories, each built once inside VALUES through the private constructor, labelled
 * by its own name and numbered in creation order; only UNKNOWN is reachable from outside.
 */
package ping;

public final class ContactType {
	private static int ordinalCounter = 0;
	/**
	 * Static initializers run in textual order, so the counter is already 0 when VALUES builds its
	 * entries: MAIN gets 0, HOME 1 and UNKNOWN 4.
	 */
	private final int ordinal = ordinalCounter++;
	
	private final String label;

	private ContactType(String label) {
		this.label = label;
	}
	
	private static final ContactType[] VALUES = new ContactType[] {
		MAIN = new ContactType("MAIN"),
		HOME = new ContactType("HOME"),
		MOBILE = new ContactType("MOBILE"),
		WORK = new ContactType("WORK"),
		UNKNOWN = new ContactType("UNKNOWN"),
	};
	
	public final String toString() {
		return label;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ContactType other = (ContactType) obj;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (ordinal != other.ordinal)
			return false;
		return true;
	}

	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ordinal;
		return result;
	}
	
	/**
	 * These fields have no initializers, so the values assigned inside VALUES are not overwritten
	 * when initialization reaches them.
	 */
	private static ContactType MAIN;
	private static ContactType HOME;
	private static ContactType MOBILE;
	private static ContactType WORK;
	
	public static final ContactType UNKNOWN;
}
