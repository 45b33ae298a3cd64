/*
 * Checks ResourceFile.parse on bracketed sections of key=value lines, and ResourceFile.open on a
 * path that does not exist.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import org.junit.Test;

public class ResourceFileTest {
	@Test
	public void parsesSectionsOfKeyValueLines() {
		// The input mixes a # comment, a blank line, spaces around =, an escaped \n that must
		// become a real newline, and a CRLF ending that must not stay in the value.
		ResourceFile f = ResourceFile.parse("# comment\n[lang_en]\nok = OK\n\nhelp=Line one\\nline two\n[XMS]\nTitle.fgColor=ffffff\r\n");
		assertEquals("OK", f.getTable("lang", "en").get("ok"));
		assertEquals("Line one\nline two", f.getSection("lang_en").get("help"));
		assertEquals("ffffff", f.getSection("XMS").get("Title.fgColor"));
		// getTable("lang", "en") reaches the section lang_en, while a null or absent language
		// yields null.
		assertNull(f.getTable("lang", null));
		assertNull(f.getTable("lang", "de"));
	}

	@Test(expected = IOException.class)
	public void aMissingFileIsAnIOException() throws IOException {
		ResourceFile.open("/missing.res");
	}
}
