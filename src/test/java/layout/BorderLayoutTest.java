/*
 * Lays out containers by hand and compares each child's bounds with worked numbers. item adds a
 * Label with a fixed preferred size under a constraint. assertBox joins x, y, width and height
 * into one string, so a failure shows all four values at once. Headless MicroEmulator is started
 * once before the tests.
 */
package layout;

import static org.junit.Assert.assertEquals;

import app.geom.Size;
import org.junit.BeforeClass;
import org.junit.Test;
import ui.list.Container;
import ui.list.Drawable;
import ui.list.Label;

public class BorderLayoutTest {
	@BeforeClass
	public static void boot() {
		org.microemu.app.Headless.main(new String[0]);
	}

	private static Drawable item(Container c, Object constraint, int w, int h) {
		Label l = new Label("");
		l.setPreferredSize(new Size(w, h));
		c.add(constraint, l);
		return l;
	}

	private static void assertBox(Drawable d, int x, int y, int w, int h) {
		assertEquals(x + "," + y + "," + w + "," + h, d.getX() + "," + d.getY() + "," + d.getWidth() + "," + d.getHeight());
	}

	@Test
	public void borderModePlacesSidesAroundTheCenter() {
		Container c = new Container(new BorderLayout());
		c.setBounds(0, 0, 100, 80);
		Drawable north = item(c, "North", 30, 10), south = item(c, "South", 30, 15), west = item(c, "West", 20, 5);
		Drawable east = item(c, "East", 25, 5), center = item(c, "Center", 5, 5);
		// North and South take the full width of 100 and their own heights, 10 and 15, which
		// leaves a middle band of 80 − 10 − 15 = 55. West takes 20 and East takes 25 of that band,
		// and Center gets what remains: 100 − 20 − 25 = 55, starting at x = 20.
		c.getLayout().layoutContainer(c);
		assertBox(north, 0, 0, 100, 10);
		assertBox(south, 0, 65, 100, 15);
		assertBox(west, 0, 10, 20, 55);
		assertBox(east, 75, 10, 25, 55);
		assertBox(center, 20, 10, 55, 55);
	}

	@Test
	public void boxModeStacksAlongItsAxis() {
		Container column = new Container(new BorderLayout(2)), row = new Container(new BorderLayout(1));
		column.setBounds(0, 0, 100, 80);
		row.setBounds(0, 0, 100, 80);
		// As the boxes below show, argument 2 stacks children down and stretches them to the full
		// width, while 1 places them across and stretches them to the full height.
		Drawable a = item(column, null, 30, 10), b = item(column, null, 40, 20);
		Drawable c = item(row, null, 30, 10), d = item(row, null, 40, 20);
		column.getLayout().layoutContainer(column);
		row.getLayout().layoutContainer(row);
		assertBox(a, 0, 0, 100, 10);
		assertBox(b, 0, 10, 100, 20);
		assertBox(c, 0, 0, 30, 80);
		assertBox(d, 30, 0, 40, 80);
		// The column's preferred size is its widest child, 40, by the sum of the heights, 10 + 20
		// = 30.
		assertEquals(new Size(40, 30), column.getPreferredSize());
	}

	@Test
	public void northCenterSouthIsAsWideAsItsWidestChildBeforeItsFirstLayout() {
		Container c = new Container(new app.layout.NorthCenterSouthLayout());
		item(c, null, 30, 10);
		item(c, null, 50, 20);
		item(c, null, 40, 15);
		// Before any layout has run, the width is the widest child, 50, and the height is the sum
		// 10 + 20 + 15 = 45.
		assertEquals(new Size(50, 45), c.getPreferredSize());
	}
}
