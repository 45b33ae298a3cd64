/*
 * A country list box that jumps to the first entry whose name starts with a letter typed on a
 * phone keypad. Keys the UI thread classifies as text keys go to the base list, and other keys are
 * handled on release. In keyboard modes 0 and 1, repeated presses of one digit within a second
 * cycle through that digit's letters. In modes 2 to 4, the key character itself is searched once
 * for each new key. lastKey, lastKeyTime and lastLetter carry this state from one release to the
 * next.
 */
package app.registration;

import app.common.EpnsListener;
import app.list.CountryEntry;
import ui.list.ListBox;
import ui.list.UiThread;

final class MultiTapList extends ListBox {
	// Letters printed on each keypad digit, indexed by the digit
	private static final String[] keyLetters = {" 0", ".", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
	private int lastKey;
	private long lastKeyTime;
	private String lastLetter;

	public MultiTapList(EpnsListener listener) {
		super(listener);
	}

	public final void onKeyRelease(int keyChar) {
		if (!isTextKey(keyChar)) {
			String keyComponent = String.valueOf((char)keyChar);
			switch (UiThread.getInstance().getKeyboardMode()) {
				case 2:
				case 3:
				case 4:
					if (!this.isSameKeyAsLast(keyChar)) {
						this.selectByLetter(this, keyComponent);
					}

					break;
				case 0:
				case 1:
					try {
						// A character that is not a digit makes valueOf throw, and the catch drops
						// that key.
						int keyNumber = Integer.valueOf(keyComponent).intValue();
						if (keyNumber > 1) {
							// Digits 0 and 1 are skipped. A first press of 2 searches with all of
							// ABC and selects the first country starting with any of them.
							String letters = keyLetters[keyNumber];
							if (this.isSameKeyAsLast(keyChar)) {
								// Pressing the same key again within a second moves on to its next letter
								long now = System.currentTimeMillis();
								if (now - this.lastKeyTime < 1000L) {
									int currentPos = letters.indexOf(this.lastLetter);
									if (currentPos != -1) {
										// For example, after a match on B, indexOf gives 1 in ABC,
										// so the next search is for C alone; from C it wraps to A.
										int newPos = currentPos == letters.length() - 1 ? 0 : currentPos + 1;
										letters = letters.substring(newPos, newPos + 1);
										this.lastLetter = letters;
									}
								}

								this.lastKeyTime = now;
							} else {
								this.lastKeyTime = System.currentTimeMillis();
							}

							this.selectByLetter(this, letters);
						}
					} catch (Exception ignored) {
					}
					break;
				default:
					break;
			}
		} else {
			super.onKeyRelease(keyChar);
		}

	}

	public final void onKeyPress(int keyChar) {
		if (isTextKey(keyChar)) {
			super.onKeyPress(keyChar);
		}

	}

	private static boolean isTextKey(int keyChar) {
		int keyType = UiThread.getInstance().getKeyType(keyChar);
		return keyType == 6 || keyType == 1 || keyType == 2 || keyType == 5;
	}

	private void selectByLetter(ListBox list, String letter) {
		EpnsListener model = list.model;
		letter = letter.toUpperCase();

		// Starts at 1, so the entry at index 0 is never matched.
		for (int i = 1; i < model.getSize(); ++i) {
			CountryEntry countryItem = (CountryEntry)model.getValue(i);
			if (countryItem.name == null) {
				throw new IllegalStateException("Country name cannot be null");
			}

			String countryName = countryItem.name.toUpperCase();

			for (int j = 0; j < letter.length(); ++j) {
				String initial = letter.substring(j, j + 1);
				if (countryName.indexOf(initial) == 0) {
					this.lastLetter = initial;
					list.selectIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * Records keyChar as the last key whenever it differs, so each call also updates the state.
	 */
	private boolean isSameKeyAsLast(int keyChar) {
		boolean result = keyChar == this.lastKey;
		if (!result) {
			this.lastKey = keyChar;
		}

		return result;
	}
}
