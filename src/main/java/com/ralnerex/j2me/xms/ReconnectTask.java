/*
 * Replaces the control's main screen with one built with a true flag and shows it at once, without
 * the initialize call StartSessionTask makes.
 */
package com.ralnerex.j2me.xms;

import app.chatui.MainScreen;

final class ReconnectTask implements Runnable
{
    private final XmsControl control;

    ReconnectTask(XmsControl control)
    {
    	this.control = control;
    }

    public void run()
    {
    	control.mainScreen = new MainScreen(control.midlet, true); 
    	
    	control.mainScreen.show();
    }
}
