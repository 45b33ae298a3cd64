/*
 * Folds each contact's name, phone values and emails into one chained MD5 hex digest, while
 * subclasses supply the contact list and the chunk hash used by VCardEnumeration; getDigest throws
 * until computeDigest has stored a result.
 */
package ping;

import app.util.SecurityUtils;

import java.util.Vector;

public abstract class VCardDigest {
	private String digest;

	public abstract Vector getVCards();

	protected abstract String hashChunk(Vector v);

	public final synchronized String getDigest() {
		if (digest == null) {
			throw new IllegalStateException("Call getVCards before getLastDigest");
		}
		return digest;
	}

	final void computeDigest(Vector vCards) {
		int maxConcatOfConts = 20, nConts = vCards.size();
		String dig = "";
		StringBuffer bigStrOfCurrentHashes = new StringBuffer();
		for (int i = 0; i < nConts; i++) {
			VCard vCard = (VCard) vCards.elementAt(i);
			bigStrOfCurrentHashes.append(vCard.getName());
			int j, n;
			for (j = 0, n = vCard.getPhones().size(); j < n; j++) {
				bigStrOfCurrentHashes.append(((TypedValue) vCard.getPhones().elementAt(j)).value);
			}
			for (j = 0, n = vCard.getEmails().size(); j < n; j++) {
				bigStrOfCurrentHashes.append((String) vCard.getEmails().elementAt(j));
			}
			// Folds run at i = 0, 20, 40 and so on: with 45 contacts the buffer is hashed after
			// indices 0, 20 and 40, and the final hash after the loop covers indices 41 to 44.
			if (i % maxConcatOfConts == 0) {
				dig = SecurityUtils.md5Hex(dig + bigStrOfCurrentHashes.toString());
				// It imperative to allocate a new StringBuffer here to avoid garbage affecting the computation
				bigStrOfCurrentHashes = new StringBuffer();
			}
		}
		dig = SecurityUtils.md5Hex(dig + bigStrOfCurrentHashes.toString());
		synchronized (this) {
			digest = dig;
		}
	}
}
