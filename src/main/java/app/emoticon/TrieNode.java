/*
 * A trie node: terminal marks where an inserted code ends.
 */
package app.emoticon;

final class TrieNode {
    public boolean terminal = false;
    public char ch;
    public TrieNode[] children;

    public TrieNode() {
    }

    TrieNode(char ch) {
        this.ch = ch;
    }
}
