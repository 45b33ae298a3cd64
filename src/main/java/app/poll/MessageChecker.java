/*
 * Polls a server for waiting messages on a timer until some are retrieved. schedulePoll arms a
 * one-shot task two minutes out; when it fires, checkForMessages asks the subclass for a count and
 * either retrieves messages or schedules the next poll. pollTask is shared with PollTask and marks
 * a pending poll.
 */
package app.poll;

import app.util.Logger;

import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MessageChecker
{
    private final Timer timer = new Timer();
    TimerTask pollTask;

    public synchronized void schedulePoll()
    {
        // A pending poll is kept, so repeated calls do not stack tasks on the timer.
        if (pollTask == null)
        {
            Logger.logDebug("AbstractMessageChecker", "Schedule new poll");
            pollTask = new PollTask(this);
            timer.schedule(pollTask, 120000L);
        }
    }

    public final synchronized void cancelPoll()
    {
        if (pollTask != null)
        {
            Logger.logDebug("AbstractMessageChecker", "Cancelling poll");
            pollTask.cancel();
            pollTask = null;
        }
    }

    protected void checkForMessages()
    {
        Logger.logDebug("AbstractMessageChecker", "Checking server for unsent messages");
        // A failed count lookup leaves this at 0, which counts as nothing waiting.
        int messages = 0;

        try
        {
            messages = getWaitingMessageCount();
        }
        catch (ProtocolException e)
        {
            Logger.logError("AbstractMessageChecker", (new StringBuffer()).append(
                "Protocol exception while getting waiting message count from BE:").append(
                e.toString()).toString());
        }
        catch (IOException e)
        {
            Logger.logException("AbstractMessageChecker",
                "IOException while getting waiting message count", e);
        }

        Logger.logDebug("AbstractMessageChecker", (new StringBuffer()).append(
            "Waiting messages count: ").append(messages).toString());

        if (messages > 0)
        {
            try
            {
                retrieveMessages();
                // Success ends polling here; for example, a count of 3 with a working retrieve
                // schedules nothing, while a count of 0 or a failed retrieve polls again in 120000
                // ms.
                return;
            }
            catch (Exception e)
            {
                Logger.logException("AbstractMessageChecker",
                    "Error attempting to connect to retrieve new messages", e);
            }
        }

        schedulePoll();
    }

    protected abstract int getWaitingMessageCount() throws ProtocolException, IOException;

    protected abstract void retrieveMessages() throws ProtocolException, IOException;
}
