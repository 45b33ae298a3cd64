/*
 * Checks the EmoticonParser singleton: replaceEmoticons swaps each emoticon code in a string for a
 * private-use character, and isEmoticonChar tells those characters apart from ordinary ones.
 */
package app.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmoticonParserTest {

    @Test
    public void replacesTheCodesOfEmoticonsXmlByTheirCharacters() {
        EmoticonParser parser = EmoticonParser.getInstance();
        // Both :) and :-) map to the same character, and :-( maps to another.
        assertEquals("Hi \uE001 and \uE001, not \uE002 ok", parser.replaceEmoticons("Hi :) and :-), not :-( ok"));
        assertTrue(parser.isEmoticonChar('\uE001'));
        assertFalse(parser.isEmoticonChar('a'));
    }

    @Test
    public void takesTheLongestCodeAndLeavesOtherTextAlone() {
        EmoticonParser parser = EmoticonParser.getInstance();
        // >:):) gives E00D then E001: the longer code >:) wins over > followed by :).
        assertEquals("\uE00D\uE001", parser.replaceEmoticons(">:):)"));
        assertEquals("a :- b (x) 8", parser.replaceEmoticons("a :- b (x) 8"));
        // A code at the very end of the string, such as :-S, is still replaced.
        assertEquals("end\uE013", parser.replaceEmoticons("end:-S"));
    }
}
