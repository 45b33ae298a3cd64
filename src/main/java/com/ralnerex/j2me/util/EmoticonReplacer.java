package com.ralnerex.j2me.util;

import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class EmoticonReplacer {
	private static final String tag = EmoticonReplacer.class.getName();

	/**
	 * Until the loader thread finishes, replacements is the empty table from the field
	 * initializer. That initializer runs before this body, so it cannot overwrite the loaded
	 * table.
	 */
	public EmoticonReplacer() {
		(new EmoticonLoaderThread(this)).start();
	}

	/**
	 * Replaces every character that has a mapping in the emoticon table by its mapped text and returns the result.
	 */
	public final synchronized String replaceEmoticons(String text) {
		
		// Each character is looked up as a one-character string. Unmapped characters are copied
		// unchanged.
		StringBuffer result = new StringBuffer(text.length());
		String key;
		
		for (int i = 0; i < text.length(); i++) {
			key = String.valueOf(text.charAt(i));
			result.append((replacements.containsKey(key)) ? (String) replacements.get(key) : key);
		}
		return result.toString();
	}

	/**
	 * Loads the character-to-emoticon mappings from the bundled /emos.xml file.
	 */
	private Hashtable loadEmoticons() {
		
		InputStream is = null;
		// A missing resource or a read error yields an empty or partly filled table, never null.
		Hashtable table = new Hashtable();


		try {
			if ((is = getClass().getResourceAsStream("/emos.xml")) != null) {
				parseEmoticons(is, table);
			}

		} catch (IOException ioex) {
			Logger.logException(tag, "readLine failed", ioex);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioex) {
				is = null;
			}
		}
		return table;
	}

	private static void parseEmoticons(InputStream is, Hashtable table) throws IOException 
	{
		InputStreamReader isr = null;

		try {
			isr = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException ueex) {
			isr = new InputStreamReader(is);
		}
		String line;
		String leftPart = null;
		String rightPart = null;
		LineParser lineParser = new LineParser();
		do {
			line = lineParser.readLine(isr);
		
			// Items lacking "s" or "c" are skipped. A later item with the same key overwrites an
			// earlier one.
			if (line.startsWith("<item")) {
				leftPart = LineParser.extractQuotedValue(line, "s");
				if (leftPart != null) {
					// "s" holds a hexadecimal code: "263A" becomes the single char U+263A. A
					// non-hex value throws NumberFormatException, which no catch here handles.
					leftPart = String.valueOf((char) Integer.parseInt(leftPart, 16));
					rightPart = LineParser.extractQuotedValue(line, "c");
					if (rightPart != null) {
						table.put(leftPart, rightPart);
					}
				}
			}
		} while (line.length() > 0);
	}
	
	private Hashtable	replacements = new Hashtable();

	// helper method to access private field from the loader thread

	static Hashtable setReplacements(EmoticonReplacer replacer, Hashtable hashtable) {
		return replacer.replacements = hashtable;
	}

	// helper method to access private method from the loader thread

	static Hashtable readReplacements(EmoticonReplacer replacer) {
		return replacer.loadEmoticons();
	}
}
