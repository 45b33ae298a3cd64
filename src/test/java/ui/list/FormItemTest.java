/*
 * Checks FormItem's key handling: caret moves and edits, the clear key, the size limit and numeric
 * filter, and multi-tap entry with its case modes. Negative key codes are control keys, with -3
 * moving left and -8 clearing; printable keys arrive as their characters.
 */
package ui.list;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormItemTest {
	@BeforeClass
	public static void boot() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void keysTypeAtTheCaretAndDeleteBackwardRemovesTheCharBeforeIt() {
		FormItem f = new FormItem();
		f.onKeyPress('h');
		f.onKeyPress('i');
		assertEquals("hi", f.getText());
		f.onKeyPress(-3); // left
		f.onKeyPress('o');
		assertEquals("hoi", f.getText());
		// After 'o' the caret sits at 2, just behind the inserted letter.
		assertEquals(2, f.getCaret());
		f.deleteBackward();
		assertEquals("hi", f.getText());
		assertEquals(1, f.getCaret());
		f.onKeyPress(-8); // clear
		f.deleteBackward();
		// The end state, "i" with the caret at 0, shows that the clear key and deleteBackward
		// together removed only one character.
		assertEquals("i", f.getText());
		assertEquals(0, f.getCaret());
	}

	@Test
	public void clearLeavesTheTextOfAFieldThatIsNotEditable() {
		FormItem f = new FormItem();
		f.setText("hi");
		f.setCaret(2);
		f.setEditable(false);
		// With editing turned off, the clear key leaves the text untouched.
		f.onKeyPress(-8);
		assertEquals("hi", f.getText());
	}

	@Test
	public void maxLengthAndNumericConstraintHold() {
		FormItem f = new FormItem();
		f.setMaxSize(3);
		// Letters fail the numeric filter, and input past three characters is dropped, whether
		// typed or inserted. So 1, 2 and 3 are kept, while a, x, 4 and 5 are not.
		f.applyNumericConstraint();
		f.onKeyPress('1');
		f.onKeyPress('a');
		f.onKeyPress('2');
		f.insertText("x");
		f.onKeyPress('3');
		f.onKeyPress('4');
		f.insertText("5");
		assertEquals("123", f.getText());
	}

	@Test
	public void multiTapCyclesTheCharactersOfAKey() {
		FormItem f = new FormItem();
		StringBuffer seen = new StringBuffer();
		for (int i = 0; i < 5; i++) {
			// Each press of 2 replaces the pending character: A, B, C, then the digit 2, then A
			// again. In "Abc" mode the first letter is upper case.
			f.onKeyPress('2');
			seen.append(f.getText()).append(' ');
		}
		assertEquals("A B C 2 A ", seen.toString());
		f.onKeyPress('3'); // another key takes the pending one; "Abc" types lower case after the first letter
		f.onKeyPress('3');
		assertEquals("Ae", f.getText());
		f.onKeyPress('#'); // abc -> ABC after "Abc"
		f.onKeyPress('#');
		f.onKeyPress('9');
		// After two presses of #, the mode is ABC, so 9 types an upper-case W.
		assertEquals("AeW", f.getText());
		assertEquals("ABC", f.modeLabel);
	}
}
