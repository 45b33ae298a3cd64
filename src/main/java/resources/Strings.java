/*
 * Holds one shared instance with two lookup tables: a language table of localised strings and a
 * theme table of constants, both read through getters that fall back to a caller's default. Theme
 * images are loaded on first request from resource paths stored in the theme and cached until the
 * theme table changes. Styles are built anew on each request by reading seven attributes for a
 * UIID, trying the selected variant first when asked, then the UIID's own key, then the key
 * without UIID.
 */
package resources;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import theme.Style;
import theme.StyleTheme;
import ui.list.Font;
import ui.list.Image2;

/** The UI manager: the language table (localised strings) and the theme (styles by UIID, constants, images).
 * Style keys are {@code <UIID>.<attr>} and {@code <UIID>.sel#<attr>}; keys without UIID are the defaults. */
public final class Strings {
	private static final Strings instance = new Strings();
	private static final String[] ATTRS = { "fgColor", "bgColor", "transparency", "font", "align", "padding", "margin" };
	/**
	 * setLanguage stores the caller's table itself, so later changes to that table show through
	 * get.
	 */
	private Hashtable language = new Hashtable();
	private Hashtable theme = new Hashtable();
	private final Hashtable images = new Hashtable();
	private final StyleTheme lookAndFeel = new StyleTheme();

	public static Strings getInstance() {
		return instance;
	}

	public String get(String key, String def) {
		Object v = language.get(key);
		return v != null ? (String) v : def;
	}

	public String getString(String key, String def) {
		return get(key, def);
	}

	public String getText(String key, String def) {
		return get(key, def);
	}

	public Hashtable getLanguage() {
		return language;
	}

	public void setLanguage(Hashtable table) {
		language = table;
	}

	/**
	 * Starts from an empty table, so keys of the previous theme are dropped, while addTheme merges
	 * over them.
	 */
	public synchronized void setTheme(Hashtable table) {
		theme = new Hashtable();
		addTheme(table);
	}

	public synchronized void addTheme(Hashtable table) {
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			theme.put(k, table.get(k));
		}
		// Cached images are cleared because the new entries may give their keys other paths.
		images.clear();
	}

	/** A theme constant as text. */
	public String getValue(String key, String def) {
		Object v = theme.get(key);
		return v != null ? (String) v : def;
	}

	public String getHexColor(String key, String def) {
		return getValue(key, def);
	}

	public String getColorString(String key, String def) {
		return getValue(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		String v = getValue(key, null);
		return v == null ? def : v.equals("true");
	}

	public int getThemeInt(String key, int def) {
		String v = getValue(key, null);
		// Only an absent key yields the default; text that is not a number makes Integer.parseInt
		// throw NumberFormatException.
		return v == null ? def : Integer.parseInt(v.trim());
	}

	/** The theme image named by key (its value is a resource path), loaded once; null when absent. */
	public synchronized Image2 getImage(String key) {
		Image2 img = (Image2) images.get(key);
		String path = getValue(key, null);
		if (img == null && path != null) {
			try {
				images.put(key, img = Image2.loadImage(path));
			} catch (IOException e) {
				// A failed load is not cached, so the next call tries again.
				return null;
			}
		}
		return img;
	}

	public Style getStyle(String uiid) {
		return createStyle(uiid, false);
	}

	public Style getSelectedStyle(String uiid) {
		return createStyle(uiid, true);
	}

	private Style createStyle(String uiid, boolean selected) {
		Style s = new Style();
		for (int i = 0; i < ATTRS.length; i++) {
			String a = ATTRS[i], v = null;
			if (selected) {
				// For a selected style the lookup order is "<UIID>.sel#attr", "sel#attr",
				// "<UIID>.attr", then "attr"; for "Button" and fgColor, Button.sel#fgColor wins
				// over sel#fgColor.
				v = getValue(uiid + ".sel#" + a, getValue("sel#" + a, null));
			}
			if (v == null) {
				v = getValue(uiid + "." + a, getValue(a, null));
			}
			if (v != null) {
				// Colours are parsed as hexadecimal from the whole text; the other five attributes
				// read the comma-separated numbers.
				int[] n = numbers(v);
				switch (i) {
					case 0: s.foregroundColor = Integer.parseInt(v, 16); break;
					case 1: s.backgroundColor = Integer.parseInt(v, 16); break;
					case 2: s.transparency = n[0]; break;
					case 3: s.font = Font.getFont(n[0], n[1], n[2]); break;
					case 4: s.alignment = n[0]; break;
					// The four numbers go to Style.setPadding as top, bottom, left, right, so
					// "2,4,6,8" gives top 2, bottom 4, left 6, right 8.
					case 5: s.setPadding(n[0], n[1], n[2], n[3]); break;
					default: s.setMargin(n[0], n[1], n[2], n[3]);
				}
			}
		}
		return s;
	}

	private static int[] numbers(String v) {
		int[] n = new int[4];
		// Splits on commas into at most four numbers; missing or non-numeric parts stay 0.
		// Example: "1, x" gives 1 then 0 (parse fails), after which start is 5, past the length 4,
		// so the loop ends.
		for (int i = 0, start = 0; i < 4 && start <= v.length(); i++) {
			int end = v.indexOf(',', start);
			end = end < 0 ? v.length() : end;
			try {
				n[i] = Integer.parseInt(v.substring(start, end).trim());
			} catch (NumberFormatException e) {
				n[i] = 0;
			}
			start = end + 1;
		}
		return n;
	}

	/**
	 * The three getters at the end return the same StyleTheme object.
	 */
	public StyleTheme getLookAndFeel() {
		return lookAndFeel;
	}

	public StyleTheme getCurrentTheme() {
		return lookAndFeel;
	}

	public StyleTheme getPrefs() {
		return lookAndFeel;
	}
}
