/*
 * A lazily built singleton that loads emoticon definitions from the /emoticons.xml resource and
 * replaces emoticon codes in text with single characters. Each item line with both a c and an s
 * attribute adds the c code to the trie and maps it to the s hex string. The character for that
 * hex value is also indexed, for isEmoticonChar. replaceEmoticons asks the trie for
 * non-overlapping matches from left to right and rebuilds the text around them.
 */
package app.emoticon;

import app.util.Logger;

import com.ralnerex.j2me.util.LineParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class EmoticonParser {
    private static EmoticonParser instance = null;
    private final EmoticonTrie trie;
    private final Hashtable emoticonsByCode;
    private final Hashtable emoticonsByChar;

    private EmoticonParser() {
        this.trie = new TrieImpl();
        this.emoticonsByCode = new Hashtable();
        this.emoticonsByChar = new Hashtable();
        InputStream is = null;
        try {
            // If the resource is missing, all three tables stay empty and replaceEmoticons returns
            // its input unchanged.
            if ((is = this.getClass().getResourceAsStream("/emoticons.xml")) != null) {
                this.load(is);
            }
        } catch (IOException e) {
            // A read failure partway through keeps the entries loaded before it.
            Logger.logException("EmoticonParser", "readLine failed", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    public static EmoticonParser getInstance() {
        if (instance == null) {
            instance = new EmoticonParser();
        }
        return instance;
    }

    private void load(InputStream is) throws IOException {
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default encoding when UTF-8 is not supported.
            isr = new InputStreamReader(is);
        }
        for (LineParser parser = new LineParser(); ; ) {
            String line = LineParser.readLine(isr);
            if (line.startsWith("<item")) {
                String code = LineParser.extractQuotedValue(line, "c");
                String hexCode = LineParser.extractQuotedValue(line, "s");
                if (code != null) {
                    if (hexCode != null) {
                        this.trie.insert(code);
                        this.emoticonsByCode.put(code, hexCode);
                        // For example, s="e001" parses to 0xE001, and that character becomes a key
                        // for isEmoticonChar. A non-hex s throws NumberFormatException, which is
                        // not caught here and propagates out of the constructor.
                        Character ch = new Character((char) Integer.parseInt(hexCode, 16));
                        this.emoticonsByChar.put(ch, hexCode);
                    }
                }
            }
            // Nothing else ends the loop apart from an exception: loading stops at the first line
            // of length zero returned by readLine.
            if (line.length() <= 0) {
                return;
            }
        }
    }

    public final boolean isEmoticonChar(char c) {
        return this.emoticonsByChar.containsKey(new Character(c));
    }

    public final Enumeration getEmoticons() {
        return this.emoticonsByCode.elements();
    }

    public final String replaceEmoticons(String text) {
        EmoticonMatch match;
        Vector emoticonMatches;
        String str = text;
        if (!(emoticonMatches = this.trie.findAll(str)).isEmpty()) {
            int pos = 0;
            StringBuffer output = new StringBuffer();
            Enumeration en = emoticonMatches.elements();
            while (en.hasMoreElements()) {
                match = (EmoticonMatch) en.nextElement();
                // Each matched substring is a code that was inserted, so the lookup finds its hex
                // string, which is parsed back into a character. For example, "hi :)" with a match
                // at 3 of length 2 emits "hi " followed by that character.
                char theChar = (char) Integer.parseInt((String) this.emoticonsByCode.get(str.substring(match.start, match.start + match.length)), 16);
                output.append(str.substring(pos, match.start));
                output.append(theChar);
                pos = match.start + match.length;
            }
            // Copies the text after the last match. When the text ends with a match, pos equals
            // the length and nothing is added.
            if (pos < str.length()) {
                output.append(str.substring(pos));
            }
            return output.toString();
        }
        return str;
    }
}
