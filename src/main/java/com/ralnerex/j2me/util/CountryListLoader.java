/*
 * Reads the bundled /countries.xml resource line by line and turns each line starting with
 * "<country" into a CountryEntry built from its name, code, prefix and mcc attributes. The list
 * starts with a placeholder entry whose name is the localized default text and whose other fields
 * are empty. If the resource is missing or a read fails, it logs and returns null, and the input
 * stream is closed in every case.
 */
package com.ralnerex.j2me.util;

import app.list.CountryEntry;
import resources.Strings;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class CountryListLoader {

	private static final String INTERNAL_CHARACTER_ENCODING = "UTF-8";
	
	public final Vector loadCountries() {
		
		InputStream input = null;
		try {
			InputStreamReader reader = null;

			if ((input = getClass().getResourceAsStream("/countries.xml")) != null) {
				reader = openUtf8Reader(input);
				// 236 is only the initial capacity; the Vector grows if more lines match.
				Vector results = new Vector(236);
				
				results.addElement(new CountryEntry(Strings.getInstance().getText("countryListDefaultText", "x"),
						"", "", ""));
				
				String line;
				LineParser lineParser = new LineParser();
				do {
					line = lineParser.readLine(reader);
					
					if (line.startsWith("<country")) {
						String name = LineParser.extractQuotedValue(line, "name");
						String iso = LineParser.extractQuotedValue(line, "code");
						String prefix = LineParser.extractQuotedValue(line, "prefix");
						String mcc = LineParser.extractQuotedValue(line, "mcc");
						
						results.addElement(new CountryEntry(name, iso, prefix, mcc));
					}
					
				} while (line.length() > 0);
	
				return results;
			} else {
				Logger.logError("CountryXmlParser", "Unable to load countries from xmlFile file");
			}
		} catch (IOException ioex) {
			Logger.logException("CountryXmlParser", "Error while loading countries from xmlFile file", ioex);
		} finally {
			closeQuietly(input);
		}
		return null;
	}
	
	/**
	 * Falls back to the platform default encoding if UTF-8 is not supported.
	 */
	private static InputStreamReader openUtf8Reader(InputStream is) {
		
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(is, INTERNAL_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			isr = new InputStreamReader(is);
		}
		return isr;
	}
	
	private static void closeQuietly(InputStream is) {
		
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException ioex) {
			//keep quiet
		}
	}
}
