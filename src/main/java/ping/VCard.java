package ping;

import app.common.EpnsCommunicator;

import java.util.Vector;

public final class VCard {
	final String name;
	final Vector phones;
	final Vector emails;
	
	public VCard(String name) {
		this.name = sanitize(name);
		phones = new Vector();
		emails = new Vector();
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * Every phone is stored as UNKNOWN. Returns this for chaining; a duplicate or blank input
	 * changes nothing.
	 */
	public final VCard addPhone(final String phone) {
		final ContactType type = ContactType.UNKNOWN;
		
		// Sanitize the input string first; return object if the sanitized string is blank
		final String sanitized = sanitize(phone);
		if (EpnsCommunicator.isBlank(sanitized)) {
			return this;
		}
		// Search through the already collected phones and
		// see whether the same phone is already there.
		int idx = phones.size() - 1;
		for ( ; idx >= 0; idx--) {
			if (sanitized.equals(((TypedValue) phones.elementAt(idx)).value)) {
				break;
			}
		}
		if (idx < 0) {
			// Not found: add it then
			phones.addElement(new TypedValue(sanitized, type));
		}	
		
		return this;
	}
	
	public final VCard addEmail(final String email) {
		// Sanitize the input string first; return object if the sanitized string is blank
		final String sanitized = sanitize(email);
		if (EpnsCommunicator.isBlank(sanitized)) {
			return this;
		}
		
		// Already collected?
		if (!emails.contains(sanitized)) {
			emails.addElement(sanitized);
		}
		
		return this;
	}
	
	/**
	 * This is the live Vector, not a copy; emails come back the same way.
	 */
	public final Vector getPhones() {
		return phones;
	}
	
	public final Vector getEmails() {
		return emails;
	}

	public final String toString() {
		return name;
	}
	
	/**
	 * Null or empty input gives "". Characters outside the XML text ranges are dropped, including
	 * tab, newline, carriage return and every surrogate half, so characters beyond U+FFFF
	 * disappear entirely.
	 */
	private static String sanitize(String val) {
        if (val == null || val.length() == 0) {
                return "";
        }
        StringBuffer sb = new StringBuffer(val.length());

        for (int i = 0; i < val.length(); i++) {
                char c = val.charAt(i);
                // Keep only characters that are valid in XML text.
                if (c >= 0x0020 && c <= 0xD7FF || c >= 0xE000 && c <= 0xFFFD) {
                        sb.append(c);
                }
        }

        return sb.toString();
	}
}
