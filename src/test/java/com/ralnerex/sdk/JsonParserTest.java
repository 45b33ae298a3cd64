/*
 * Feeds small JSON texts to JsonParser.parse along with a handler and checks what reaches that
 * handler. Values records each reported value in arrival order; the expected indices 1 and 3 imply
 * that each key is recorded just before its value.
 */
package com.ralnerex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

import app.common.EpnsListener;

public class JsonParserTest {

    /** Records the values the parser reports. */
    static final class Values implements EpnsListener {
        /**
         * Strings from onPing and numbers from onRate go into this one list, in the order the
         * parser reports them.
         */
        final Vector values = new Vector();

        public boolean isSecure() {
            return true;
        }

        public void onPing(String s) {
            values.addElement(s);
        }

        public void onRate(double d) {
            values.addElement(new Double(d));
        }
    }

    @Test
    public void aJsonParserTakesDocumentsWhoseRootIsAnObjectOrAnArray() throws Exception {
        // A new JsonParser serves as the handler here; the test passes only if neither root form
        // throws.
        JsonParser.parse(new StringReader("{\"a\":[1,\"x\"],\"b\":{\"c\":true}}"), new JsonParser());
        JsonParser.parse(new StringReader("[{\"a\":\"b\"},2]"), new JsonParser());
    }

    @Test
    public void negativeAndExponentNumbersKeepTheirValue() throws Exception {
        Values handler = new Values();
        JsonParser.parse(new StringReader("{\"a\":-2.5e3,\"b\":1E-2}"), handler);
        // -2.5e3 is -2.5 × 1000 = -2500 and 1E-2 is 0.01, so both a lowercase and an uppercase E
        // and a signed exponent must be read.
        assertEquals(new Double(-2500), handler.values.elementAt(1));
        assertEquals(new Double(0.01), handler.values.elementAt(3));
    }

    @Test
    public void escapesInAStringBecomeTheirCharacters() throws Exception {
        Values handler = new Values();
        JsonParser.parse(new StringReader("{\"a\":\"one\\ntwo\\tthree\"}"), handler);
        // The escapes \n and \t in the JSON text must reach the handler as a real newline and a
        // real tab.
        assertEquals("one\ntwo\tthree", handler.values.elementAt(1));
    }

    @Test
    public void aReadErrorReachesTheCaller() {
        // At the end of the text the reader throws instead of returning -1, so the cut-off
        // document ends in an IOException that parse must pass on to the caller.
        Reader broken = new StringReader("{\"a\":") {
            public int read() throws IOException {
                int c = super.read();
                if (c < 0) {
                    throw new IOException("connection reset");
                }
                return c;
            }
        };
        try {
            JsonParser.parse(broken, new Values());
            fail("no error");
        } catch (IOException expected) {
        }
    }
}
