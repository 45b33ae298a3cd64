/*
 * Command subtype that GameView's commandAction recognizes by type, posting a NetworkSendTask to
 * the UiThread.
 */
package app.game;

import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {

    MenuCommand(final String label, final int commandType, final int priority) {
        super(label, commandType, priority);
    }

}
