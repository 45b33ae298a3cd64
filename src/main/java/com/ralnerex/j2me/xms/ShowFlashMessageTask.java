/*
 * Shows the given text as a flash message for 3000 milliseconds through the shared Ui instance.
 */
package com.ralnerex.j2me.xms;

import app.chatui.Ui;

final class ShowFlashMessageTask implements Runnable {
    private final String text;

    ShowFlashMessageTask(String text) {
        this.text = text;
    }

    public final void run() {
        Ui.getInstance().showFlash(text, 3000L);
    }
}
