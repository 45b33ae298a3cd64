/*
 * Checks the Strings singleton's lookups: text from the language table with a default for a
 * missing key, and theme styles built from keys prefixed with a UIID. A UIID with no keys of its
 * own falls back to the unprefixed keys. Both tests change the shared instance, and the theme test
 * resets it to an empty table at the end.
 */
package resources;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import org.junit.BeforeClass;
import org.junit.Test;
import theme.Style;

public class StringsTest {
	@BeforeClass
	public static void boot() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void localisesWithTheLanguageTableAndFallsBackToTheDefault() {
		Hashtable lang = new Hashtable();
		lang.put("ok", "Okay");
		Strings.getInstance().setLanguage(lang);
		assertEquals("Okay", Strings.getInstance().get("ok", "OK"));
		// cancel is not in the table, so the given default comes back.
		assertEquals("Cancel", Strings.getInstance().getString("cancel", "Cancel"));
	}

	@Test
	public void findsAThemeStyleByUiid() {
		Hashtable theme = new Hashtable();
		theme.put("fgColor", "111111");
		theme.put("Title.fgColor", "ff0000");
		// The values 1,2,3,4 read back as getPadding(0) = 1, getPadding(2) = 2 and getPadding(1) =
		// 3, so the list order does not match the index order.
		theme.put("Title.padding", "1,2,3,4");
		// The sel# part after the UIID feeds the style returned by getSelectedStyle.
		theme.put("Title.sel#bgColor", "00ff00");
		Strings.getInstance().setTheme(theme);
		Style title = Strings.getInstance().getStyle("Title");
		assertEquals(0xff0000, title.foregroundColor);
		assertEquals(1, title.getPadding(0));
		assertEquals(2, title.getPadding(2));
		assertEquals(3, title.getPadding(1));
		// Other has no keys of its own, so it takes the unprefixed fgColor.
		assertEquals(0x111111, Strings.getInstance().getStyle("Other").foregroundColor);
		assertEquals(0x00ff00, Strings.getInstance().getSelectedStyle("Title").backgroundColor);
		Strings.getInstance().setTheme(new Hashtable());
	}
}
