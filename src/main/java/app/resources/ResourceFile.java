package app.resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/** A resource file of the jar in plain UTF-8 text: {@code [section]} lines open a section, {@code key=value} lines
 * fill it, empty lines and lines starting with # are skipped; "\n" in a value stands for a line break. */
public final class ResourceFile {
	private final Hashtable sections = new Hashtable();

	private ResourceFile() {
	}

	public static ResourceFile open(String path) throws IOException {
		InputStream in = ResourceFile.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("missing resource " + path);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return parse(new String(bytes.toByteArray(), "UTF-8"));
	}

	static ResourceFile parse(String text) {
		ResourceFile file = new ResourceFile();
		Hashtable section = null;
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			end = end < 0 ? text.length() : end;
			String line = text.substring(start, end).trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				file.sections.put(line.substring(1, line.length() - 1), section = new Hashtable());
			} else if (section != null && eq > 0 && !line.startsWith("#")) {
				section.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
			}
		}
		return file;
	}

	private static String unescape(String v) {
		for (int i; (i = v.indexOf("\\n")) >= 0;) {
			v = v.substring(0, i) + '\n' + v.substring(i + 2);
		}
		return v;
	}

	/** The section [name], or null. */
	public Hashtable getSection(String name) {
		return (Hashtable) sections.get(name);
	}

	/** The section [name_locale], or null (also for a null locale). */
	public Hashtable getTable(String name, String locale) {
		return locale == null ? null : getSection(name + "_" + locale);
	}
}
