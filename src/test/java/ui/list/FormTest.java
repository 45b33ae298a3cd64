/*
 * Checks Form input on a headless device. Arrow keys skip a label that cannot take focus inside a
 * nested container. A drag where there is no component ends at the form without throwing. The left
 * soft key fires a command to the command listener.
 */
package ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.event.Placement;
import app.event.PlacementListener;
import org.junit.BeforeClass;
import org.junit.Test;

public class FormTest {
	/**
	 * These are key codes as the form reads them; negative values are the device's special keys.
	 */
	private static final int UP = -1, DOWN = -2, LEFT_SOFT_KEY = -6;

	@BeforeClass
	public static void boot() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void arrowsMoveTheFocusThroughFocusableComponentsOnly() {
		Form f = new Form("t");
		Button first = new Button("first"), last = new Button("last");
		Container row = new Container();
		row.add(new Label("not focusable"));
		row.add(last);
		f.add(first);
		f.add(row);
		// shown() gives focus to the first component that can take it.
		f.shown();
		assertSame(first, f.getCurrentItem());
		f.keyPressed(DOWN);
		assertSame(last, f.getCurrentItem());
		f.keyPressed(UP);
		assertSame(first, f.getCurrentItem());
	}

	@Test
	public void aDragWhereNoComponentIsEndsAtTheForm() {
		Form f = new Form("t");
		// Nothing is asserted: the test passes if the press, drag and release over an empty form
		// throw nothing.
		f.pointerPressed(5, 5);
		f.pointerDragged(5, 20);
		f.pointerReleased(5, 20);
	}

	@Test
	public void softKeyCommandReachesTheCommandListenerAsPlacement() {
		Form f = new Form("t");
		final Placement[] got = new Placement[1];
		f.setCommandListener(new PlacementListener() {
			public void onAction(Placement p) {
				got[0] = p;
			}
		});
		DialogButton back = new DialogButton("Back"), ok = new DialogButton("OK");
		f.addCommand(back);
		f.addCommand(ok);
		// With two commands, the left soft key fires OK, the one added later, not Back. The
		// listener receives it wrapped in a Placement, and both commands stay on the form.
		f.keyPressed(LEFT_SOFT_KEY);
		f.keyReleased(LEFT_SOFT_KEY);
		assertSame(ok, got[0].getCommand());
		assertEquals(2, f.commandCount());
	}
}
