/*
 * Checks list popups by overriding the hook that would wait for the user. chooseThird plays down,
 * down and fire on the popup's ListBox. That way the combo box popup and the form's menu both end
 * on their third item with no user involved.
 */
package ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.event.IndexListener;
import app.event.Placement;
import app.event.PlacementListener;
import java.util.Vector;
import listview.ListModel;
import org.junit.BeforeClass;
import org.junit.Test;

public class PopupTest {
	@BeforeClass
	public static void boot() {
		org.microemu.app.Headless.main(new String[0]);
	}

	private static Vector items(Object a, Object b, Object c) {
		Vector v = new Vector();
		v.addElement(a);
		v.addElement(b);
		v.addElement(c);
		return v;
	}

	/** The user's keys on a popup list: down twice, then fire. */
	static void chooseThird(ListBox list) {
		// setHandlesInput(true) makes the list take the keys. The down keys arrive as releases
		// (-2) and fire arrives as a press (-5).
		list.setHandlesInput(true);
		list.onKeyRelease(-2);
		list.onKeyRelease(-2);
		list.onKeyPress(-5);
	}

	@Test
	public void comboBoxChoiceSelectsTheItemAndTellsTheListener() {
		final int[] told = { -1 };
		ComboBox combo = new ComboBox(new ListModel(items("a", "b", "c"))) {
			// The override first checks that the list sits in the popup dialog, then makes the
			// choice. It returns null, yet the test still expects c selected and index 2 reported.
			protected DialogButton layoutPopup(Dialog popup, ListBox list) {
				assertSame(popup, list.getForm());
				chooseThird(list);
				return null;
			}
		};
		combo.setIndexListener(new IndexListener() {
			public void onIndexChanged(int index) {
				told[0] = index;
			}
		});
		// Releasing the fire key on the combo opens its popup, and the override makes the choice
		// in it.
		combo.onKeyRelease(-5);
		assertEquals("c", combo.getSelectedItem());
		assertEquals(2, told[0]);
	}

	@Test
	public void commandChosenInTheMenuReachesTheFormListener() {
		final Vector heard = new Vector();
		Form form = new Form();
		DialogButton a = new DialogButton("a"), b = new DialogButton("b"), c = new DialogButton("c"), back = new DialogButton("back");
		// The commands are added in reverse, back first, so the menu's third entry is c.
		form.addCommand(back);
		form.addCommand(c);
		form.addCommand(b);
		form.addCommand(a);
		form.setCommandListener(new PlacementListener() {
			public void onAction(Placement p) {
				heard.addElement(p.getCommand());
			}
		});
		form.menu = new ListMenu() {
			// The ListBox is taken as the first child of the menu's body panel.
			protected DialogButton findSelected(Dialog menu) {
				chooseThird((ListBox) menu.getBodyPanel().getChild(0));
				return null;
			}
		};
		form.menu.setForm(form);
		form.keyPressed(-6); // left soft key: the menu of a, b, c
		form.keyReleased(-6);
		// Exactly one command must reach the listener, and it must be c.
		assertEquals(1, heard.size());
		assertSame(c, heard.elementAt(0));
	}
}
