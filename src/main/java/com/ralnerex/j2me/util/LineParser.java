package com.ralnerex.j2me.util;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class for keeping all line parsing logic here.
 */
public final class LineParser {

    /**
     * Reads line and returns string
     *
     * @param in stream reader
     * @return the trimmed line read, empty if the stream has ended
     * @throws java.io.IOException exception
     */
    public static String readLine(InputStreamReader in) throws IOException {
        // Reads one character at a time until '\n' or end of stream. The '\n' itself is never
        // appended.
        StringBuffer string = new StringBuffer(128);
        char curr = 0;
        int c;
        do {
            c = in.read();
            if (c != -1) {
                curr = (char) c;
                if (curr != '\n') {
                    string.append(curr);
                }
            }
        } while (c != -1 && curr != '\n');

        // Trimming also drops a trailing '\r', so "ab\r\n" yields "ab".
        return string.toString().trim();
    }
    
    /**
     * Extracts the quoted value that follows the given key and an equals sign.
     *
     * @param xml the text to search
     * @param key the key to look for
     * @return the value between the quotes, or null if the key or the quotes are not found
     */
    public static String extractQuotedValue(String xml, String key) {
        // Only the first occurrence of the key is used. For text name="abc" and key name, the
        // result is abc, without the quotes.
        int keyIndex = xml.indexOf(key);
        if (keyIndex < 0) {
            return null;
        }
        int equals = xml.indexOf('=', keyIndex + key.length());
        int firstQuote = xml.indexOf('\"', equals + 1);
        int secondQuote = xml.indexOf('\"', firstQuote + 1);
        if (firstQuote < 0 || secondQuote < 0) {
            return null;
        }
        return xml.substring(firstQuote + 1, secondQuote);
    }
}
