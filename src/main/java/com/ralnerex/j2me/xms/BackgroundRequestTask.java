/*
 * Posted to the UI thread by runBackgroundRequest, it clears the Ui state and shows a new
 * registration intro screen, passing the force flag on to Ui.show.
 */
package com.ralnerex.j2me.xms;

import app.chatui.Ui;
import app.screens.RegistrationIntroScreen;

final class BackgroundRequestTask implements Runnable
{
    private final XmsControl control;
    private final boolean force;

    BackgroundRequestTask(XmsControl control, boolean force)
    {
        this.control = control;
        this.force = force;
    }

    public void run()
    {
        Ui.reset();
        final RegistrationIntroScreen screen = new RegistrationIntroScreen(control.midlet);
        Ui.show(screen, null, force);        
    }
}
