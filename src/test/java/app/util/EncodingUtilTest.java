/*
 * Checks EncodingUtil's codecs: URL encoding as percent-escaped UTF-8, including a code point
 * above U+FFFF, Base64 and lowercase hex on bytes of either sign, and compress output that a
 * standard zlib inflater reads back.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.InflaterInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class EncodingUtilTest {

    @Test
    public void urlCodingEscapesTheLineProtocolSeparatorsAndRoundTripsUtf8() {
        // Mixes space, ";", "=", "&" and the non-ASCII é and €.
        String text = "Hi Jo; a=b&c \u00e9\u20ac";
        String encoded = EncodingUtil.urlEncode(text).toString();
        // Each escape uses uppercase hex per UTF-8 byte: é is two bytes (C3 A9), € is three (E2 82
        // AC), and a space becomes %20, not "+".
        assertEquals("Hi%20Jo%3B%20a%3Db%26c%20%C3%A9%E2%82%AC", encoded);
        assertEquals(text, EncodingUtil.urlDecode(encoded));
        // Decoding also accepts "+" as a space.
        assertEquals("a b", EncodingUtil.urlDecode("a+b"));
    }

    @Test
    public void aFourByteUtf8SequenceDecodesToASurrogatePair() {
        // The bytes F0 9F 98 80 form one code point above U+FFFF, which a Java string holds as the
        // pair D83D DE00.
        assertEquals("hi \uD83D\uDE00", EncodingUtil.urlDecode("hi%20%F0%9F%98%80"));
    }

    @Test
    public void base64AndHexRoundTrip() {
        assertEquals("aGVsbG8=", new String(EncodingUtil.base64Encode("hello".getBytes())));
        assertEquals("hello", new String(EncodingUtil.base64Decode("aGVsbG8=".getBytes())));
        // 0x80 and 0xff are negative as Java bytes, so the round trips must not lose the sign.
        byte[] raw = { 0, 1, (byte) 0x7f, (byte) 0x80, (byte) 0xff };
        assertArrayEquals(raw, EncodingUtil.base64Decode(EncodingUtil.base64Encode(raw)));
        // Two lowercase digits per byte, with a leading zero kept.
        assertEquals("00017f80ff", EncodingUtil.toHex(raw));
        assertArrayEquals(raw, EncodingUtil.fromHex("00017f80ff".toCharArray()));
    }

    @Test
    public void compressGivesDeflateThatInflatesBack() throws Exception {
        byte[] data = "<vcards><vcard>Alice 555</vcard><vcard>Bob 666</vcard></vcards>".getBytes("UTF-8");
        // InflaterInputStream expects a zlib-wrapped deflate stream, so compress must produce that
        // format.
        InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(EncodingUtil.compress(data)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        assertArrayEquals(data, out.toByteArray());
    }
}
