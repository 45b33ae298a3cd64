/*
 * A trie of emoticon codes whose nodes keep children in unsorted arrays, each grown by one slot
 * per new branch. insert walks or extends the path character by character and flags the last node
 * terminal. findMatch walks from a candidate start, remembering the longest terminal node reached.
 * When the walk fails before any terminal is reached, it restarts one character later.
 */
package app.emoticon;

final class TrieImpl extends EmoticonTrie {
    private final TrieNode root;

    public TrieImpl() {
        this.root = new TrieNode();
    }

    public final void insert(String str) {
        TrieNode parent = this.root;
        // The loop exits only through the last-character check, so an empty string makes charAt(0)
        // throw StringIndexOutOfBoundsException.
        for (int i = 0; ; i++) {
            char c = str.charAt(i);
            TrieNode child = null;
            if (parent.children == null) {
                parent.children = new TrieNode[0];
            } else {
                int j = 0;
                // Scans all children without stopping early. insert never adds a second child with
                // the same character, so at most one matches.
                while (j < parent.children.length) {
                    TrieNode trieNode;
                    if ((trieNode = parent.children[j]).ch == c) {
                        child = trieNode;
                    }
                    j++;
                }
            }
            if (child == null) {
                child = new TrieNode(c);
                // Copies into an array one slot longer and puts the new child at the end, so
                // siblings keep their insertion order.
                TrieNode[] children = new TrieNode[parent.children.length + 1];
                System.arraycopy(parent.children, 0, children, 0, parent.children.length);
                parent.children = children;
                parent.children[parent.children.length - 1] = child;
            }
            if (i == str.length() - 1) {
                child.terminal = true;
                return;
            }
            parent = child;
        }
    }

    // Finds the earliest emoticon from startIndex on, taking the longest one along the trie path.
    protected final EmoticonMatch findMatch(String str, int startIndex) {
        TrieNode base = this.root;
        int matchStart = -1;
        int matchLength = 0;
        TrieNode lastValidMatch = null;
        int length = str.length();
        for (int currentIndex = startIndex; currentIndex < length; currentIndex++) {
            char c = str.charAt(currentIndex);
            // Being at the root means no partial match is under way, so this character becomes the
            // candidate start.
            if (base == this.root) {
                matchStart = currentIndex;
            }
            boolean found = false;
            if (base.children != null) {
                for (int i = 0; i < base.children.length; i++) {
                    TrieNode trieNode;
                    if ((trieNode = base.children[i]).ch == c) {
                        base = trieNode;
                        if (trieNode.terminal) {
                            lastValidMatch = base;
                            // Keeps the longest terminal on this path: with codes :- and :-)
                            // inserted, the text ":-)" first sets the length to 2, then to 3.
                            matchLength = currentIndex - matchStart + 1;
                        }
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                if (lastValidMatch != null) {
                    // A walk that fails after reaching a terminal returns that match without
                    // trying later starts, so the result has the earliest start.
                    break;
                }
                // restart the search one character after the failed start
                base = this.root;
                currentIndex = matchStart;
            }
        }
        EmoticonMatch match = null;
        // Null when no terminal was reached before the end of the text, which is what stops
        // findAll.
        if (lastValidMatch != null) {
            match = new EmoticonMatch(matchStart, matchLength);
        }
        return match;
    }
}
