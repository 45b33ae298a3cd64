package app.chatui;

import app.emoticon.EmoticonParser;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import ui.list.Image2;

/** The images of the emoticons (/emoticons/<hex code>.png, one per code of EmoticonParser) and of the named
 * icons (/<name>.png), loaded once. */
public final class IconCache {
	private static IconCache instance;
	private final Hashtable emoticons = new Hashtable();
	private final Hashtable icons = new Hashtable();

	private IconCache() {
		for (Enumeration e = EmoticonParser.getInstance().getEmoticons(); e.hasMoreElements();) {
			String code = Integer.toHexString(Integer.parseInt((String) e.nextElement(), 16)).toUpperCase();
			Image2 icon;
			if (!emoticons.containsKey(code) && (icon = load("/emoticons/" + code + ".png")) != null) {
				emoticons.put(code, icon);
			}
		}
	}

	public static synchronized IconCache getInstance() {
		if (instance == null) {
			instance = new IconCache();
		}
		return instance;
	}

	private static Image2 load(String path) {
		try {
			return Image2.loadImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized Image2 getIcon(String name) {
		Image2 icon = (Image2) icons.get(name);
		if (icon == null && (icon = load("/" + name + ".png")) != null) {
			icons.put(name, icon);
		}
		return icon;
	}

	/** The image of the emoticon character, or null when c is no emoticon. */
	public Image2 getIcon(char c) {
		return (Image2) emoticons.get(Integer.toHexString(c).toUpperCase());
	}

	public Image2 getEmoticon(char c) {
		return getIcon(c);
	}

	/** Hex code -> image. */
	public Hashtable getEmoticons() {
		return emoticons;
	}
}
