package app.account;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.util.CircularBuffer;
import app.util.EncodingUtil;
import app.util.Logger;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionType;
import com.ralnerex.sdk.ConfigInfo;
import com.ralnerex.sdk.MessageDispatcher;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.ProtocolVersion;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.ServiceResponse;
import com.ralnerex.sdk.Sdk;
import com.ralnerex.sdk.ClientSession;

import event.ConnectionStatusEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages the connection with the server, and handles all the communication: sends actions,
 * receives results etc.
 */
public final class BaseCommunicator implements EpnsListener {
    
    /**
     * Receives each push message in onUserChange before the reply is queued; on bind failure 512
     * its client's listener is handed the exception.
     */
    final MessageDispatcher transport;
    /** Event dispatcher used to notify registered listeners about state changes */
    final AccountControl eventDispatcher;
    
    /**
     * onAction puts urgent actions in priorityActions and all others in pendingActions. Changes to
     * all three buffers are made under queueLock.
     */
    final CircularBuffer pendingActions;
    final CircularBuffer priorityActions;
    /**
     * Entries here are also indexed in actionsById, so clearKey and closeConnection remove them
     * from both.
     */
    final CircularBuffer waitingActions;
    
    /**
     * Maps an action's key to the action so a server result can find it by "e_cid". An entry is
     * not removed when its result arrives.
     */
    final Hashtable actionsById;

    /* package private */ LineReader reader;
    /**
     * HandshakeAuthHandler may replace this with a compressing wrapper, so always fetch it through
     * getOutput().
     */
    private OutputStream outputStream;
    
    /**
     * Timestamp of the last activity
     */
    long lastActivity = 0;

    /** Thread responsible for watching the session and starting up new
     * connections if necessary;
     * can be mutated only in synchronized(this) */
    SessionWatchdog watchdog;
    
    /** Thread responsible for sending Actions;
     * can be mutated only in synchronized(senderLock) */
    private ActionSenderThread senderThread;
    /** Keep-alive thread;
     * can be mutated only in synchronized(keepAliveLock) */
    private KeepAliveThread keepAliveThread;
    
    /** The current status of the connection; can be mutated only in synchronized(this) */
    private ConnectionState status;
    
    /**
     * Zero-length arrays serve only as monitors. setActive and closeConnection hold connectionLock
     * while taking these, queueLock and this, so none of those should be held when taking
     * connectionLock.
     */
    private final byte[] senderLock = new byte[0];
    private final byte[] keepAliveLock = new byte[0];

    /**
     * Guards opening and closing of the connection
     */
    private final byte[] connectionLock = new byte[0];
    final ClientSession settings;

    /* package private */ volatile int timeout = 15 * 1000;
    
    /**
     * True while closeConnection runs, so that onClear calls from threads failing during teardown
     * do not set DISCONNECTING and start a watchdog.
     */
    private volatile boolean closing;
    
    final Sdk factory;
    
    /**
     * Guards the three action buffers and is notified when an action is queued, to wake the sender
     * thread.
     */
    final byte[] queueLock = new byte[0];
    
    /**
     * Constructs the instance
     * @param p associated property list
     * @param in used transport
     * @param dispatcher event dispatcher
     */ 
    public BaseCommunicator(ClientSession p, MessageDispatcher in, AccountControl dispatcher) {
        transport = in;
        settings = p;
        eventDispatcher = dispatcher;
        factory = Sdk.getInstance();
        
        // initialize the connection status
        status = ConnectionState.DISCONNECTED;
        pendingActions = new CircularBuffer();
        priorityActions = new CircularBuffer();
        waitingActions = new CircularBuffer();
        
        actionsById = new Hashtable();
    }
    
    /**
     * Sets a new connection status and notifies event listeners if necessary
     * @param newStatus status to set
     */
    protected final void setStatus(final ConnectionState newStatus) {
        Logger.logDebug("BaseCommunicator", "newConnectionStatus: "
                + newStatus + ", connectionStatus: " + getDispatcher());
        // The check and the swap take the lock separately. The old value reported is the one
        // actually replaced.
        if (!newStatus.equals(getDispatcher())) {
            final ConnectionState old;
            synchronized (this) {
                old = status;
                status = newStatus;
            }
            // Dispatched outside the monitor, so listeners can call back into this object.
            eventDispatcher.dispatchEvent(new ConnectionStatusEvent(old, newStatus));
        }
    }

    /**
     * Starts the session watchdog if it isn't running yet
     */
    final void startWatchdog() {
        // The check and the creation share one lock hold, so only one watchdog is created until
        // closeConnection(true) clears it.
        synchronized (this) {
            if (!isRunning()) {
                watchdog = new SessionWatchdog(this);
                watchdog.start();
            }
        }
    }
    
    /**
     * Running means a watchdog reference is held; only closeConnection(true) drops it.
     */
    public final synchronized boolean isRunning() {
        return watchdog != null;
    }
    
    private synchronized void clearWatchdog() {
        watchdog = null;
    }

    /**
     * Returns the current connection status
     * @return connection status
     */
    public final synchronized ConnectionState getDispatcher() {
        return status;
    }

    /**
     * Opens a temporary connection, logging any failure
     */
    public final void onShutdown() {
        
        // With temporary=true, setActive schedules a background reconnect instead of throwing. The
        // catches exist because the method declares these exceptions.
        try {
            setActive(true);
        } catch (IOException ioe) {
            Logger.logException("BaseCommunicator", "IOException on "
                    + "openConnection(): " + ioe.getMessage(), ioe);
        } catch (ProtocolException pe) {
            Logger.logException("BaseCommunicator", "ProtocolException on "
                    + "openConnection(): " + pe.getMessage(), pe);
        }
    }
    
    /**
     * Creates the connection, stream reader and stream writer
     *
     * @param temporary <code>true</code> if this connection is only temporary
     *
     * @exception ProtocolException thrown when a protocol-related exception occurred
     * @exception IOException thrown when a general I/O exception occurred
     */
    public final void setActive(final boolean temporary) throws ProtocolException, IOException {
        // One try covers every step, so a failure while opening or while queueing the handshake
        // gets the same cleanup.
        try {
            synchronized (connectionLock) {
                // CONNECTING, AUTHENTICATING, CONNECTED and DISCONNECTING all return here. After
                // onClear the state must reach DISCONNECTED again before a reconnect can start.
                if (getDispatcher() != ConnectionState.DISCONNECTED) {
                    // we are already connecting or connected
                    return;
                }
                
                setStatus(ConnectionState.CONNECTING);

                // create connection
                String url = settings.getProperty("server");
                if (url == null) {
                    RestfulServiceFactory.getInstance();
                    url = RestfulServiceFactory.loadServerUrl(settings);
                }
                final EpnsListener connection;
                try {
                    // Secure only when the property is exactly "true"; null or any other value
                    // means false.
                    connection = ServiceFactory.getInstance().open(url,
                            String.valueOf(true).equals(settings.
                                    getProperty("com.ralnerex.sdk.ClientSession.USE_SECURE_CONNECTION")));
                } catch (IOException ioe) {
                    // Forget the stored server so the next attempt resolves one through
                    // loadServerUrl.
                    clearServer();
                    throw ioe;
                }
                
                reader = new LineReader(connection.getInput(), this);
                reader.start();
                
                // The output is taken from ServiceFactory's current connection, not from the
                // object returned by open above.
                setOutputStream(ServiceFactory.getInstance().getConnection().getOutput());

                // start the sender and keep-alive threads
                synchronized (senderLock) {
                    // closeConnection nulls both threads, so each connect after a close starts new
                    // ones. An existing thread is reused.
                    if (senderThread == null) {
                        senderThread = new ActionSenderThread(this);
                        senderThread.start();
                    }
                }
                synchronized (keepAliveLock) {
                    if (keepAliveThread == null) {
                        keepAliveThread = new KeepAliveThread(this);
                        keepAliveThread.start();
                    }
                }

                // CONNECTED is set later, by ChallengeResponseHandler, once the bind succeeds.
                setStatus(ConnectionState.AUTHENTICATING);

                // Start session
                final Action authAction = Sdk.createAction(ActionType.HANDSHAKE, null);

                // set the auth mechanism
                authAction.onNamedValue("e_mechanism", "X-RALNEREX-PLATFORM");
                
                // enable compression if configuration is enabled as well
                if (ConfigInfo.getBoolean("ralnerex.compression")) {
                    authAction.onNamedValue("e_compression", "stream");
                }
                // Urgent actions go to priorityActions and are dropped, not requeued, when the
                // connection closes.
                authAction.markUrgent();
                // subscribe status and result of the action and send
                authAction.onRequest(new HandshakeAuthHandler(this));
                // Only queued. The reply arrives later in HandshakeAuthHandler, which sends the
                // CHALLENGE_RESPONSE_BIND.
                onAction(authAction);
            }
        } catch (ProtocolException pe) {
            // we got a protocol exception
            Logger.logDebug("BaseCommunicator", "ProtocolException on "
                    + "openConnection(" + temporary + "): " + pe.getMessage());
            // Temporary: no close and no rethrow. onClear sets DISCONNECTING and starts the
            // watchdog.
            if (temporary) {
                // temporary connection: reconnect in the background instead of failing
                onClear();
                return;
            }
            
            // Also drops the watchdog, and leaves the status DISCONNECTED before the rethrow.
            closeConnection(true);
            
            throw pe;
        } catch (IOException ie) {
            // we got an IO exception
            Logger.logDebug("BaseCommunicator", "IOException on "
                    + "openConnection(" + temporary + "): " + ie.getMessage());
            if (temporary) {
                // temporary connection: reconnect in the background instead of failing
                onClear();
                return;
            }
            
            closeConnection(true);
            
            throw ie;
        }
    }

    /**
     * Sets the socket timeout
     * @param timeout the new timeout
     */
    public final synchronized void setMode(final int timeout) {
        this.timeout = timeout;
        
    }

    final void clearServer() {
        // With "server" empty, setActive resolves the address through loadServerUrl on the next
        // connect.
        settings.setProperty("server", null);
        settings.save();
    }
    
    /**
     * Add client information to the given action. This is used for the BIND
     * and for the CHALLENGE_RESPONSE_BIND actions.
     *  
     * @param auth the action to fill
     */
    final void addClientInfo(final Action auth) {
        // Only properties that are set are sent; missing ones are omitted rather than sent empty.
        addParam("e_capabilities", auth);
        addParam("e_phoneosname", auth);
        addParam("e_phoneosversion", auth);
        addParam("e_phonebrand", auth);
        addParam("e_phonemodel", auth);
        addParam("e_phoneuid", auth);
        addParam("e_origin", auth);
        addParam("e_useragent", auth);
        addParam("e_mcc", auth);
        addParam("e_mnc",auth);
        addParam("e_lang",auth);
    }
    
    private void addParam(final String name, final Action action) {
        final String value = settings.getProperty(name);
        if (value != null) {
            action.onNamedValue(name, value);
        }
    }

    /**
     * Close the connection
     */
    public final void close2() {
        closeConnection(true);
    }

    /**
     * Closes the connection and shuts down all threads; communicator status
     * will be set to {@link ConnectionState#DISCONNECTED}.
     *
     * @param all <code>true</code> to also drop the session watchdog,
     * <code>false</code> to move unsent actions back to the pending queue
     */
    final void closeConnection(final boolean all) {
        // Set before waiting for connectionLock and reset in finally, so onClear is suppressed for
        // the whole teardown.
        closing = true;
        try {
            synchronized (connectionLock) {
                // Failures while closing the reader or the connection are swallowed so that thread
                // shutdown and queue cleanup still run.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    ServiceFactory.getInstance().getConnection().stop();
                } catch (final Exception ex) {
                    Logger.logDebug("BaseCommunicator", "Exception on closeConnection(): ignored!");
                }
                
                synchronized (senderLock) {
                    if (senderThread != null) {
                        senderThread.shutdown();
                        senderThread = null;
                    }
                }
    
                synchronized (keepAliveLock) {
                    if (keepAliveThread != null) {
                        keepAliveThread.shutdown();
                        keepAliveThread = null;
                    }
                }
                
                // Walks waitingActions from the tail, moving unfinished non-urgent actions to the
                // front of pendingActions; this keeps their order. It stops at the first done
                // action, which is put back. Example: waiting [A done, B, C] leaves pending [B, C,
                // ...] and waiting [A].
                if (!all) {
                    // try to skip the already sending action if it is not done
                    // so it will be resent after the reconnect
                    synchronized (queueLock) {
                        while (!waitingActions.isEmpty()) {
                            final Action a = (Action) waitingActions.removeLast();
                            if (a.isDone()) {
                                waitingActions.addLast(a);
                                break;
                            }
                            a.setTimestamp(0);
                            actionsById.remove(a.getKey());
                            if (!a.isUrgent()) {
                                pendingActions.addFirst(a);
                            }
                        }
                    }
                } else {
                    // Only the reference is dropped, so isRunning() becomes false and
                    // startWatchdog can create a new one.
                    clearWatchdog();
                }
                
                // In both modes, urgent work is discarded: priorityActions is emptied, and urgent
                // waiting actions are unindexed. Non-urgent waiting actions stay, in order and
                // still indexed.
                synchronized (queueLock) {
                    priorityActions.clear();
                    
                    final CircularBuffer left = new CircularBuffer();
                    while (!waitingActions.isEmpty()) {
                        Action a = (Action) waitingActions.removeFirst();
                        if (!a.isUrgent()) {
                            // hold the action without bothering about ordering
                            left.addLast(a);
                        } else {
                            actionsById.remove(a.getKey());
                        }
                    }
                    waitingActions.clear();
                    while (!left.isEmpty()) {
                        Action a = (Action) left.removeFirst();
                        waitingActions.addLast(a);
                    }
                }
            }
            
        } finally {
            closing = false;
        }
        
        // if we were connected we are now disconnecting
        setStatus(ConnectionState.DISCONNECTED);
    }

    /**
     * Sets {@link OutputStream} for writing to the socket.
     * @param output
     */
    final synchronized void setOutputStream(final OutputStream output) {
        outputStream = output;
    }
    
    /**
     * Gets {@link OutputStream} for writing to the socket.
     */
    public final synchronized OutputStream getOutput() {
        return outputStream;
    }
    
    /**
     * Queues a given {@link Action} for sending to the server and returns instantly.
     * 
     * @param action
     *            to send
     */
    public final void onAction(final Action action) {
        
        //Must check all required items was set as it's expected in the 
        //specification.
        if (!action.hasRequiredParameters()) {
            // Thrown before queueing, so a rejected action never reaches a buffer.
            throw new IllegalStateException("The given Action doesn't " 
                    + "contain all required parameters: [" 
                    + action.getTypeName() + "]");
        }

        // no need to check if action is not already on the list - multiple
        // retries are okay

        synchronized (queueLock) {
            // Duplicates are not checked, so the same action can be queued more than once.
            if (action.isUrgent()) {
                priorityActions.addLast(action);
            } else {
                //Send it in normal order.
                pendingActions.addLast(action);
            }
            //Wake up the ActionSenderThread if waiting for new action.
            queueLock.notifyAll();
        }
        
        // Touch the session watchdog, if running
        synchronized (this) {
            // Taken after queueLock is released; this method never holds both.
            if (watchdog != null) {
                watchdog.touch();
            }
        }
    }
    /**
     * Remove the action with the given key (id) the action will be search into
     * the pending and waiting queues. (not sent, result not received)
     * @param id
     */
    public final void clearKey(final String id) {
        // pendingActions is searched first; a hit there skips waitingActions and leaves
        // actionsById alone. priorityActions is never searched, and only the first match is
        // removed.
        synchronized (queueLock) {
            Action v = findActionIn(pendingActions, id);
            if (v != null) {
                pendingActions.removeObject(v);
            } else {
                // try to remove it from the waiting queues
                v = findActionIn(waitingActions, id);
                if (v != null) {
                    waitingActions.removeObject(v);
                    actionsById.remove(v.getKey());
                }
            }
        }
    }
    
    public final Action getAttribute(final String key) {
        // Hashtable.get(null) throws NullPointerException, so a null key is answered here.
        if (key == null) {
            return null;
        }
        return (Action) actionsById.get(key);
    }
    
    /**
     * Linear scan. Every queued action must have a non-null key; a null actionId simply finds
     * nothing.
     */
    private static Action findActionIn(final CircularBuffer queue, final String actionId) {
        final Enumeration e = queue.elementsEnumeration();
        while (e.hasMoreElements()) {
            final Action action = (Action) e.nextElement();
            if (action.getKey().equals(actionId)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Marks the connection as disconnecting and starts the session watchdog
     * to reconnect, unless the connection is being closed.
     */
    public final void onClear() {
        //when all is shutting down - ClearAction will be send first, and some 
        // objects at this time are null!
        if (!closing) {
            // From DISCONNECTING, setActive will not reconnect until the state is DISCONNECTED
            // again.
            setStatus(ConnectionState.DISCONNECTING);
            startWatchdog();
        }
    }
    
    /**
     * Handles a push message from the server: answers with a PING or acknowledges it
     */
    public final void onUserChange(final PushMessage action) {
        final Action ref = findAction(action.getParameter("e_cid"));
        transport.onAccountChanged(action);
        // A push whose type equals the protocol version is answered with a PING; every other push
        // is acknowledged.
        if (action.type == ProtocolVersion.INSTANCE.getVersion()) {
            onAction(factory.createAction(ActionType.PING, null));
        } else {
            boolean fastack = false;
            // If the last pending action is an ACK, its "e_msgseq" is overwritten instead of
            // queueing another. Example: pending [X, ACK seq 5] and a push with time 7 gives [X,
            // ACK seq 7]. Only the tail is checked.
            synchronized (queueLock) {
                // reuse a pending ACK if it is the last queued action
                if (!pendingActions.isEmpty()) {
                    final Action last = (Action) pendingActions.peekLast();
                    if (last.getType() == ActionType.ACK) {
                        // send it as it is
                        last.onNamedValue("e_msgseq", action.getExtra("time"));
                        fastack = true;
                    }
                }
            }
            if (!fastack) {
                // send a new ACK
                final Action ack = factory.createAction(ActionType.ACK, null);
                ack.onNamedValue("e_msgseq", action.getExtra("time"));
                onAction(ack);
            }
            
        }
    }
    
    /**
     * Handle a server result of an action that has been send before
     * to the server.
     * @param result the data map holding the action result from the server
     */
    public final void onProperties(final Hashtable result) {
        // Results without "e_cid", or with an unknown one, are ignored.
        final Action ref = findAction((String) result.get("e_cid"));
        if (Logger.isEnabled()) {
            Logger.logDebug("BaseCommunicator", "onResult: " + ref);
        }
        if (ref != null) {
            // Marked done before the handler runs, so closeConnection(false) will not requeue it.
            ref.markDone();
            final ServiceResponse resp = new ServiceResponse(result);
            if (Logger.isEnabled()) {
                Logger.logDebug("BaseCommunicator", "handleActionResult: " + resp);
            }

            if (ref.getRegistry() != null) {
                ref.getRegistry().onSubscribe(resp);
                // The handler is removed after its call, so a repeated result for the same action
                // is not delivered again.
                ref.onRequest((EpnsListener) null);
            }
        }
    }
    
    private Action findAction(final String id) {
        Action ref = null;

        if (id != null) {
            synchronized (queueLock) {
                ref = (Action) actionsById.get(id);
            }
        }
        return ref;
    }
    
    /**
     * Handle the the given Settings.
     *
     * @param set a comma separated list of name=value pairs
     *
     */
    static void applySettings(final BaseCommunicator comm, final String set) {
        // The whole string is decoded before splitting, so encoded commas or '=' act as
        // separators. Example: "a=1,b" stores e_settings:a = "1" and e_settings:b = "".
        final String[] splits = EpnsCommunicator.splitString(EncodingUtil.urlDecode(set), ",");
        for (int i = 0; i < splits.length; i++) {
            final String[] vals = EpnsCommunicator.splitString(splits[i], "=");
            final String key = vals[0];
            final String val = vals.length > 1 ? vals[1] : "";
            Logger.logDebug("BaseCommunicator", "Settings:: key == " + key
                    + " :: value == " + val);
            comm.settings.setProperty("e_settings" + ":" + key, val);
        }
    }
    
    /**
     * Clears the stored server address
     *
     */
    static void resetServer(final BaseCommunicator comm) {
        comm.clearServer();
    }
    
    /**
     * Send a BIND action using the specified hash (can be null).
     *
     * @param hash user Hash string
     */
    static void sendBind(final BaseCommunicator comm, final String hash) {
        // Used to rebind after conflicts. Unlike CHALLENGE_RESPONSE_BIND it carries no
        // "e_response" or "e_clientid".
        final Action action = Sdk.createAction(ActionType.BIND, null);

        // override the protocol name
        action.onNamedValue("e_protocol", comm.factory.name);
        
        // set clientversion
        action.onNamedValue("e_clientversion", 
                ConfigInfo.getValue("ralnerex.client.version"));

        // set hash, if available
        if (hash != null) {
            action.onNamedValue("e_hash", hash);
        }
        // set client information values
        comm.addClientInfo(action);
        action.markUrgent();
        action.onRequest(new BindResponseHandler(comm));
        comm.onAction(action);
    }
}
