/*
 * Immutable pair of a start position and a length for one match.
 */
package app.emoticon;

final class EmoticonMatch {
    public final int start;
    public final int length;

    EmoticonMatch(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
