/*
 * Immutable pair of a string and its ContactType that compares equal only when both parts match,
 * with two nulls counting as a match; toString yields just the string.
 */
package ping;

public final class TypedValue {
	/**
	 * Package-private so that VCard and VCardDigest can read the raw string directly.
	 */
	final String value;
	private final ContactType type;
	
	public TypedValue(final String value, final ContactType type) {
		this.value = value;
		this.type = type;
	}
	
	public final String toString() {
		return value;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TypedValue other = (TypedValue) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
}
