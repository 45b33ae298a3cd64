/*
 * Runnable posted by GameView for a MenuCommand; when run, it dispatches a Placement built from
 * null, with a null first argument, to UiThread's current screen.
 */
package app.game;

import app.event.Placement;
import ui.list.DialogButton;
import ui.list.UiThread;

final class NetworkSendTask implements Runnable {

    private final DialogButton connection = null;

    public final void run() {
        final UiThread ui = UiThread.getInstance();
        ui.getCurrent().dispatchCommand(null, new Placement(null));
    }

}
