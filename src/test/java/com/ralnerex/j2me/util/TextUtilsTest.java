package com.ralnerex.j2me.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ui.list.Font;

/** The wrapping of a list's empty text (J20) into lines of the list's width. */
public class TextUtilsTest {

    /**
     * The timeout makes a wrap that never moves past the wide char fail instead of hanging.
     */
    @Test(timeout = 10000)
    public void aCharAsWideAsTheLineTakesALineOfItsOwn() {
        // Starts the emulator first so Font.getFont has a device to measure with.
        org.microemu.app.Headless.main(new String[0]);
        Font font = Font.getFont(0, 0, 0);
        // With the line exactly as wide as 'W', "i" and "W" take a line each and the space between
        // them is dropped.
        assertEquals("[i, W]", TextUtils.wrapText("i W", font.charWidth('W'), font).toString());
    }
}
