/*
 * Asks the client how many messages are pending, and if any are waiting, notifies the connection
 * listener of an unknown contact.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import app.util.Logger;

final class CheckFriendsTask implements Runnable {

    private final XmsControl control;

    CheckFriendsTask(XmsControl control) {
        this.control = control;
    }

    public final void run() {
        try {
            if (control.client.getPendingMessageCount() > 0)
                control.connectionListener.notifyUnknownContact();
        } catch (IOException e) {
            Logger.logException("Control", "Error checking waiting messages", e);
        }
    }
}
