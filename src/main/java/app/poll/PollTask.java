/*
 * A one-shot timer task that clears the checker's pending-poll marker, so the check it then runs
 * can schedule a new poll.
 */
package app.poll;

import java.util.TimerTask;

final class PollTask extends TimerTask
{        
    private final MessageChecker checker;
    
    PollTask(MessageChecker checker)
    {
        this.checker = checker;
    }

    public final void run()
    {
        synchronized (this)
        {
            checker.pollTask = null;
        }
        checker.checkForMessages();
    }
}
