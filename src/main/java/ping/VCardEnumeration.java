/*
 * Walks a contact Vector in chunks of up to 200 and returns each chunk's hash from the VCardDigest
 * instead of the contacts; position only moves forward.
 */
package ping;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class VCardEnumeration implements Enumeration {
	private Vector vCards;
	private int chunkSize;
	private int position;
	private final VCardDigest digest;

	public VCardEnumeration(final VCardDigest digest, Vector vCards) {
		this.digest = digest;
		this.vCards = vCards;
		this.chunkSize = 200;
	}
	
	public final boolean hasMoreElements() {
		if (position < vCards.size()) {
			return true;
		}
		return false;
	}

	public final Object nextElement() {
		if (position >= vCards.size()) {
			throw new NoSuchElementException();
		}
		Vector chunk = new Vector();
		while (hasMoreElements()) {
			// With 450 contacts, successive calls return hashes of 200, 200 and 50 contacts.
			chunk.addElement(vCards.elementAt(position++));
			if (chunk.size() >= chunkSize) {
				break;
			}
		}
		return digest.hashChunk(chunk);
	}
}
