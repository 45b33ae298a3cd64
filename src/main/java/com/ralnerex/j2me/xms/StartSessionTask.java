/*
 * Posted to the UI thread by XmsControl.connect, it replaces the shared mainScreen, then
 * initializes it before showing it.
 */
package com.ralnerex.j2me.xms;

import app.chatui.MainScreen;

final class StartSessionTask implements Runnable
{
    private final XmsControl control;

    StartSessionTask(XmsControl control)
    {
    	this.control = control;
    }

    public void run()
    {
		control.mainScreen = new MainScreen(control.midlet);
		
		control.mainScreen.initialize();
		control.mainScreen.show();
    }
}
