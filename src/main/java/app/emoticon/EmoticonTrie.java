/*
 * Collects non-overlapping matches from left to right, resuming each search at the end of the
 * previous match; for example, a match at 0 of length 2 resumes the search at 2.
 */
package app.emoticon;

import java.util.Vector;

public abstract class EmoticonTrie {
    public abstract void insert(String str);

    public final Vector findAll(String text) {
        Vector matches = new Vector();
        EmoticonMatch match = findMatch(text, 0);
        while (match != null) {
            matches.addElement(match);
            match = findMatch(text, match.start + match.length);
        }
        return matches;
    }

    protected abstract EmoticonMatch findMatch(String str, int startIndex);
}
