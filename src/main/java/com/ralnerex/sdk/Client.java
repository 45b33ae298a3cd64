/*
 * Ties together the session, the message dispatcher, the chat, contact, account, media and
 * location controls, and a BaseCommunicator connection, giving callers one entry point to connect,
 * log in, register credentials and send actions. The constructor wires each control back to this
 * client, lets a subclass register message handlers, and only then creates the connection.
 * Connection status events arrive through onEvent, which either calls the subclass's
 * onDisconnected or wakes threads blocked in connectSynchronously on the shared lock. Credentials
 * live in the ClientSession; login and the register methods read and update them and store the
 * returned userId.
 */
package com.ralnerex.sdk;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.account.AccountControl;
import app.account.BaseCommunicator;
import app.account.ConnectionState;
import app.account.RestfulResult;
import app.account.RestfulService;
import app.account.RestfulServiceFactory;
import app.chat.ChatControl;
import app.chat.ChatRefreshTask;
import app.chat.ContactControl;
import app.chat.MediaControl;
import app.chat.VectorHolder;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import ping.contact.LocationShareControl;
import ping.contact.PingAccountControl;
import ping.contact.PingContactControl;
import event.AuthenticationEvent;
import event.ConnectionStatusEvent;
import event.ContactAlias;
import model.ContactModel;
import model.ServiceFactory;
import persistence.PersistenceHelperFactory;
import app.util.EventLogger;
import app.util.Logger;
import app.util.TaskExecutor;

public abstract class Client implements EpnsListener {

    public final EpnsListener connection;

    private final MessageDispatcher messageHandler;

    public final ContactControl contactControl;

    public final ChatControl chatControl;

    public final AccountControl accountControl;

    private final MediaControl mediaControl;

    public final VectorHolder locationShareControl;

    /**
     * A zero-length array used only as the monitor that connectSynchronously and onEvent share.
     */
    private final byte[] lock = new byte[0];

    public final ClientSession session;

    /**
     * Guarded by its own monitor in addListener and publishEvent.
     */
    private final Vector listeners = new Vector();

    private final TaskExecutor executor;

    public EpnsListener eventListener;

    public Client(final TransportFactory factory, final ClientSession clientSession, Object context)
    {
        this.session = clientSession;
        this.executor = new TaskExecutor("Client-Executor");
        // Must run before initFromDefaults, because ClientSession.load reads its stored bytes
        // through the persistence helper created here.
        PersistenceHelperFactory.createPersistenceHelper(context);
        clientSession.initFromDefaults();
        messageHandler = new MessageDispatcher();
        // Set before configure runs, so the dispatcher already points at this client when
        // subclasses register handlers.
        messageHandler.client = this;

        contactControl = new PingContactControl();
        contactControl.connection = this;

        chatControl = factory.createChatControl();
        chatControl.connection =this;
        chatControl.store.setListener(this);

        accountControl = new PingAccountControl();
        accountControl.session = this;
        accountControl.addListener(this);

        mediaControl = new MediaControl();
        MediaControl.reset();
        mediaControl.addListener(chatControl);

        locationShareControl = new LocationShareControl();

        ServiceFactory.getInstance().setListener(this);
        ContactModel.getInstance();

        // Init message queue
        chatControl.eventQueue.enqueue(new ChatRefreshTask(chatControl));

        // Let subclasses register their message handlers
        configure(messageHandler);
        
        // connection is assigned only after configure returns, so a subclass's configure must not
        // use connection; like any call from a superclass constructor, configure also runs before
        // the subclass's field initializers.
        connection = new BaseCommunicator(clientSession, messageHandler,accountControl);
    }

    public final MessageDispatcher getMessageHandler()
    {
        return messageHandler;
    }


    public final TaskExecutor getExecutor()
    {
        return executor;
    }

    public final Action getAttribute(String callbackId){
        return connection.getAttribute(callbackId);
    }

    public final void setEventListener(EpnsListener listener)
    {
        eventListener = listener;
    }

    protected abstract void configure(MessageDispatcher mh);

    public void onAction(AuthenticationEvent event) {
    }

    /**
     * Listen to the messages from the connection status and update
     * the connectSynchronously monitor.
     * @param event  event
     */
    public void onEvent(ConnectionStatusEvent event) {
        // Only a transition into DISCONNECTED triggers onDisconnected; a DISCONNECTED event whose
        // old status was already DISCONNECTED is ignored.
        if (ConnectionState.DISCONNECTED != event.oldStatus &&
            ConnectionState.DISCONNECTED == event.newStatus)
        {
            onDisconnected();
        }
        else if (ConnectionState.CONNECTED == event.newStatus)
        {
            // Wakes any thread waiting in connectSynchronously; the waiter rechecks getDispatcher
            // itself, so it does not depend on catching this notify.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
    
    protected abstract void onDisconnected();
    
    public final ContactControl getContactControl() {
        return contactControl;
    }

    public final ChatControl getChatControl() {
        return chatControl;
    }

    public final AccountControl getAccountControl() {
        return accountControl;
    }

    public final MediaControl getMediaControl() {
        return mediaControl;
    }

    public final void startBackgroundPing()
    {
        // The default of 300000 ms is five minutes.
        int interval = 300000; // time in ms
        final String configuredInterval = ConfigInfo.getValue("ralnerex.client.backgroundpinginterval");
        if (configuredInterval != null)
        {
            // A non-numeric configured value makes parseInt throw NumberFormatException out of
            // this method.
            interval = Integer.parseInt(configuredInterval);
        }
        connection.setMode(interval);
    }

    public final void connect()
    {
        // Makes the same call ConnectThread makes, but on the caller's thread.
        connection.onShutdown();
    }

    public final void connectSynchronously()
            throws IOException
    {
        connection.setActive(false);
        // 40000 ms gives the connection 40 seconds to report CONNECTED.
        final long deadline = System.currentTimeMillis() + 40000;

        synchronized (lock) {
            long left;
            // The remaining time is recomputed on each pass, so an early wakeup only shortens the
            // next wait instead of restarting it; the > 0 test also keeps wait from being called
            // with 0, which would wait with no limit.
            while (getDispatcher() != ConnectionState.CONNECTED &&
                   ( left = deadline - System.currentTimeMillis() ) > 0)
            {
                try {
                    lock.wait(left);
                } catch (final InterruptedException e2) {
                    // Restores the interrupt flag and stops waiting; the state check below then
                    // decides whether to throw.
                    Thread.currentThread().interrupt();
                    break;
                }
            }            
        }
        // If the state is still not CONNECTED after a timeout or an interrupt, the connection is
        // closed before the IOException is thrown.
        if(getDispatcher() != ConnectionState.CONNECTED) {
            connection.close2();
            throw new IOException("Connection timeout on connectSynchronously()");
        }
    }

    public final ConnectionState getDispatcher()
    {
        return connection.getDispatcher();
    }


    public final boolean isRunning()
    {
        return connection.isRunning();
    }


    public final long getServerTimeDiff()
    {
        // A missing property gives 0; a non-numeric one is logged and also gives 0.
        long serverTimediff = 0;
        final String serverTimediffStr = session.getProperty("Client.server.timediff");
        if (serverTimediffStr != null)
        {
            try
            {
                serverTimediff = Long.parseLong(serverTimediffStr);
            }
            catch (final NumberFormatException e)
            {
                Logger.logException("Client", "Error reading timediff!", e);
            }
        }

        return serverTimediff;
    }

    /**
     * Server date-time.
     */
    public final long getServerTime()
    {
        // For example, with a stored difference of 2000 the result is the local clock minus 2000
        // ms.
        return System.currentTimeMillis() - getServerTimeDiff();
    }


    public void checkCredentials() throws ClientErrorException
    {
        final String accessToken = session.getProperty("access_token");
        // With no access token, 501 is thrown when credential type, key and secret are all
        // present, and 502 when any of them is missing; with a token, nothing is thrown.
        if (accessToken == null) {
            final String credential_type = session.getProperty("Client.credential_type");
            final String key = session.getProperty("key");
            final String secret = session.getProperty("secret");

            if (credential_type != null && key != null && secret != null)
            {
                throw new ClientErrorException(501);
            }

            throw new ClientErrorException(502);
        }
    }
    
    public final void login() throws IOException, ProtocolException
    {
        // Nothing to do if a userId is already in session for a generated account
        if (session.getProperty("userId") != null && !isNotClientGenerated())
        {
            return;
        }

        // Generate a new clientgenerated credential
        if (isNotClientGenerated())
        {
            // Any session whose credential type is not clientgenerated, including one with no
            // type, gets new generated credentials, which are saved before registering.
            session.generateCredentials();
            session.save();
        }

        try
        {
            registerClientGenerated(session.getProperty("key"), session.getProperty("secret"));
        }
        catch (final ProtocolException e)
        {
            // Only error id 112 leads to a single retry with newly generated credentials; a
            // failure of that retry, or any other id, propagates.
            switch (e.getErrorId())
            {
                // Error code 112: generate new credentials and register again
                case 112:
                    session.generateCredentials();
                    session.save();
                    registerClientGenerated(session.getProperty("key"),
                                            session.getProperty("secret"));
                    break;

                default:
                    throw e;
            }
        }
    }

    /**
     * Whether the session's credentials are not of the clientgenerated type.
     */
    private boolean isNotClientGenerated()
    {
        return !"clientgenerated".equals(
                session.getProperty("Client.credential_type"));
    }

    private void registerCredential(final String credentialType, final String key,
                                    final String secret) throws IOException, ProtocolException
    {
        RestfulService service;
        // Three credential types map to services; any other type, including null, ends in
        // IllegalArgumentException.
        if ("clientgenerated".equals(credentialType))
        {
            service = RestfulService.REGISTER_CLIENT;
        }
        else if ("facebook".equals(credentialType))
        {
            service = RestfulService.REGISTER_FACEBOOK;
        }
        else if ("google".equals(credentialType))
        {
            service = RestfulService.REGISTER_GOOGLE;
        }
        else
        {
            throw new IllegalArgumentException("Credential type not supported on registerCredential(" +
                                               credentialType + ","
                                               + key + secret + ")!");
        }

        // Set the params
        final Hashtable params = new Hashtable();
        // Hashtable rejects null values, so client_id and client_secret must be present in the
        // session, or put throws NullPointerException.
        params.put("client_id", session.getProperty("client_id"));
        params.put("client_secret", session.getProperty("client_secret"));
        params.put("key", key);
        params.put("secret", secret);

        final RestfulResult results = RestfulServiceFactory.getInstance().callService(service, session, params);

        // A null result and a result without userId both become IOException; only a success stores
        // and saves the userId.
        if (results != null)
        {
            if (results.hasValue("userId"))
            {
                final String userId = results.getValue("userId");
                EventLogger.setUser(userId);

                session.setProperty("userId", userId);
                session.save();
            }
            else
            {
                throw new IOException("Register failed");
            }
        }
        else
        {
            throw new IOException("Register failed");
        }
    }

    public void registerFacebook(final String userId, final String accessToken)
            throws IOException, ProtocolException
    {
        // check if the id and access token != null
        if (userId == null || accessToken == null)
        {
            throw new IllegalArgumentException("Facebook id or access token cannot be null:" +
                                               userId + " - " + accessToken);
        }

        // The Facebook user id is sent as the key and the access token as the secret.
        registerCredential("facebook", userId, accessToken);
    }

    private void registerClientGenerated(final String key, final String secret)
            throws IOException, ProtocolException
    {
        // check if the key and secret != null
        if (key == null || secret == null)
        {
            throw new IllegalArgumentException("Key and secret cannot be null:" + key + " - " + secret);
        }

        registerCredential("clientgenerated", key, secret);
    }

    public void resetSession() throws IOException {
        disconnect();
        RestfulServiceFactory.getInstance();
        RestfulServiceFactory.authorize(session);
    }

    public final void sendAction(Action action)
    {
        // A connection attempt starts on a separate ConnectThread only when the connection is not
        // running and reports DISCONNECTED.
        if ( !connection.isRunning()
            && connection.getDispatcher() == ConnectionState.DISCONNECTED)
        {
            new ConnectThread(this, action).start();
        }
        // Runs in every case, so the action reaches the connection right away, without waiting for
        // any connection attempt just started.
        connection.onAction(action);
    }


    public final void cancelAction(final String callbackId)
    {
        connection.clearKey(callbackId);
    }


    public final void disconnect()
    {
        connection.close2();
    }

    public final ClientSession getSession()
    {
        return session;
    }


    public final void addListener(final EpnsListener listener)
    {
        // A null listener is rejected; equal listeners are added only once, because the check and
        // the add happen under the same monitor.
        if (listener == null)
        {
            throw new NullPointerException("ContactEventListener must not be null");
        }

        synchronized (listeners)
        {
            if (!listeners.contains(listener))
            {
                listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(final EpnsListener listener)
    {
        // Removes the first equal element; Vector's own synchronized methods guard this call.
        listeners.removeElement(listener);
    }

    public final void publishEvent(final ContactAlias event)
    {
        // Get a copy of the list to avoid holding the lock when making the callback
        final Vector list;
        synchronized (listeners)
        {
            // Because the loop below walks this snapshot, a listener added or removed during
            // delivery affects only later events.
            list = EpnsCommunicator.copyVector(listeners);
        }

        // Publish the event to all the listeners
        Enumeration elements = list.elements();
        while (elements.hasMoreElements())
        {
            final EpnsListener eventListener = (EpnsListener) elements.nextElement();
            try
            {
                eventListener.onFrameData(event);
            }
            catch (Throwable e)
            {
                Logger.logException("Client", "Throwable thrown in " + eventListener.getClass(), e);
            }
        }
    }    
}
