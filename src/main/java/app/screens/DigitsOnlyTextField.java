/*
 * Text field for registration forms that accepts digits only. Letter keys listed in the first map
 * are translated to digit codes, and codes present in the reverse map are typed as they are. Keys
 * with a game action or a special meaning fall through to the base handling. Plain keys in neither
 * map are dropped.
 */
package app.screens;

import app.registration.RegistrationTextField;
import java.util.Hashtable;
import ui.list.FormItem;
import ui.list.Graphics;
import ui.list.UiThread;

final class DigitsOnlyTextField extends RegistrationTextField {

    private final Hashtable digitMap;
    private final Hashtable reverseDigitMap;

    DigitsOnlyTextField(final Hashtable digitMap, final Hashtable reverseDigitMap) {
        this.digitMap = digitMap;
        this.reverseDigitMap = reverseDigitMap;
    }

    public void handleKey(final int keyCode) {
        // Only '#', '*' and '+' are filtered out here; any other code goes through to the base
        // handler.
        if (isAllowedDigit(keyCode)) {
            super.handleKey(keyCode);
        }
    }

    public void handlePress(final int keyCode) {
        pendingUpdate = false;
        final Integer mapped = (Integer) digitMap.get(new Integer(keyCode));
        final UiThread eventThread = UiThread.getInstance();
        // Only plain keys are translated; a key with a game action, or one FormItem treats as
        // special, keeps its base behaviour.
        if (eventThread.getKeyAction(keyCode) == 0 && !FormItem.isSpecialKey(keyCode)) {
            if (mapped != null) {
                typeDigit(mapped.intValue());
            } else {
                final String digitText = (String) reverseDigitMap.get(new Integer(keyCode));
                if (digitText != null) {
                    // The reverse map is used only to test membership; the original key code is
                    // passed on unchanged.
                    typeDigit(keyCode);
                }
            }
        } else {
            super.handlePress(keyCode);
        }
    }

    private void typeDigit(final int keyCode) {
        if (isAllowedDigit(keyCode)) {
            super.handlePress(keyCode);
        }
    }

    /**
     * Every code except these three symbols passes, so restricting input to digits relies on the
     * key maps in handlePress.
     */
    private static boolean isAllowedDigit(final int keyCode) {
        return keyCode != '#' && keyCode != '*' && keyCode != '+';
    }

    public void paint(final Graphics g) {
        repaintNeeded = false;
        super.paint(g);
    }


}
