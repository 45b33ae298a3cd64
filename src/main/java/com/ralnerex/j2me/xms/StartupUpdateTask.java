/*
 * Runs a delayed startup sequence. After a three-second pause it registers for push when the
 * session holds credentials, then asks UpdateControl to check for an update.
 */
package com.ralnerex.j2me.xms;

import app.util.Logger;
import java.io.IOException;

final class StartupUpdateTask implements Runnable
{
    private final XmsControl control;
    private final int maxAttempts;

    StartupUpdateTask(final XmsControl control)
    {
        this.control = control;
        this.maxAttempts = 3;
    }

    public void run()
    {
        try
        {
            Thread.sleep(3000);
        }
        catch (final InterruptedException anException)
        {
            anException.printStackTrace();
        }

        if (control.isLoggedIn())
        {
            control.registerPush();
        }
        
        final UpdateControl request = new UpdateControl();
        try
        {
            request.checkForUpdate();
        }
        catch (final IOException anException)
        {
            Logger.logException("Control", "Error Checking for update", anException);            
        }
    }
}
