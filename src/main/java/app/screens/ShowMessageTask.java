/*
 * Runnable that shows the given text through the Ui singleton's showMessage when run.
 */
package app.screens;

import app.chatui.Ui;
import com.ralnerex.j2me.xms.XmsControl;

final class ShowMessageTask implements Runnable {
    private final String text;

    ShowMessageTask(final String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        XmsControl.requireInstance();
        Ui.getInstance().showMessage(this.text);
    }
}
