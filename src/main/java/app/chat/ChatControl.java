/*
 * Fans chat events out to registered listeners and routes message saves and status changes through
 * a buffered task queue. addMessage and setStatus fire events or enqueue task objects that call
 * back into store and fireEvent; the listener list is shared between threads and guarded by its
 * own monitor.
 */
package app.chat;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.util.BufferedTaskQueue;
import app.util.Logger;

import chat.ChatMessage;

import event.ChatEvent;
import event.ChatMessageAction;

import model.ServiceFactory;

import java.util.Enumeration;
import java.util.Vector;

public class ChatControl implements EpnsListener
{

    public ChatControl()
    {
        listeners = new Vector(4);
        store = ServiceFactory.getInstance();
        // The drain listener runs the jobs it is handed in order, then fires one
        // chatMessageBatchUpdated event.
        eventQueue = new BufferedTaskQueue(new QueueDrainListener(this));
    }

    public final void addListener(EpnsListener listener)
    {
        if (listener == null)
        {
            throw new NullPointerException("ChatEventListener must not be null");
        }
        synchronized (listeners)
        {
            // Duplicates are skipped, so each listener gets an event once.
            if (!listeners.contains(listener))
            {
                listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(EpnsListener listener)
    {
        synchronized (listeners)
        {
            listeners.removeElement(listener);
        }
    }
    
    public final void fireEvent(ChatEvent event)
    {
        Vector ll;
        synchronized (listeners)
        {
            // Dispatch runs on a copy, so listeners may add or remove listeners during onChunk,
            // and no lock is held while their code runs.
            ll = EpnsCommunicator.copyVector(listeners);
        }
        Enumeration enu = ll.elements();
        while (enu.hasMoreElements())
        {
            EpnsListener client = (EpnsListener) enu.nextElement();
            try
            {
                client.onChunk(event);
            }
            catch (Throwable e)
            {
                // A throwing listener is logged and skipped; the rest still get the event.
                Logger.logException("ChatControl", (new StringBuffer()).append("Throwable thrown in ").append(client.getClass()).toString(), e);
            }
        }
        return;
    }

    public final ServiceFactory getServiceFactory()
    {
        return store;
    }

    protected final void enqueue(Runnable jobToEnqueueOrExecute, Runnable jobToDefer)
    {
        eventQueue.enqueueOrDefer(jobToEnqueueOrExecute, jobToDefer);
    }

    protected final void enqueue(Runnable jobToEnqueue)
    {
        eventQueue.enqueue(jobToEnqueue);
    }

    public final void addMessage(ChatMessage message)
    {
        if (message != null)
        {
            fireEvent(new ChatEvent(
                ChatMessageAction.chatMessageAddedPending, message));
            // Listeners see the message as pending first; the save task later reports it as added
            // or updated.
            enqueue(new MessageSaveTask(this, message), new MessageUpdateTask(this, message));
        }
    }

    public final void setStatus(String statusText, int statusCode)
    {
        enqueue(new StatusUpdateTask(this, statusText, statusCode), new StatusSetTask(this, statusText, statusCode));
    }

    private final Vector listeners;

    public com.ralnerex.sdk.Client connection;

    public final ServiceFactory store;

    public final BufferedTaskQueue eventQueue;
}
