/*
 * Timer task scheduled by the controller; when it fires, onSync moves a waiting state to
 * AUTO_PIN_TIMEOUT.
 */
package com.ralnerex.j2me.xms;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    private final RegistrationController controller;

    TimeoutTask(final RegistrationController controller) {
        this.controller = controller;
    }

    public void run() {
        controller.onSync();
    }

}
