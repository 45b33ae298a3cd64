package com.ralnerex.j2me.xms;

import app.account.ConnectionState;
import app.chatui.MainScreen;
import app.common.EpnsListener;
import app.message.PushFbStatus;
import app.push.PushControl;
import app.util.Logger;
import com.ralnerex.j2me.util.AnalyticsDataProvider;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.j2me.util.GroupInviteHandler;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientErrorException;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ConfigInfo;
import event.AuthenticationEvent;
import event.AuthenticationResult;
import event.ConnectionStatusEvent;
import logging.AnalyticsLogger;
import persistence.PersistenceHelperFactory;
import ping.PingClient;
import ui.list.UiThread;

/**
 * Central control of the application.
 *
 * Owns the client, its listeners and the lazily created registration and persistence helpers.
 */
public final class XmsControl implements EpnsListener
{
    /** Application API client */
    public final PingClient client;

    public final SleepModeControl sleepModeControl = new SleepModeControl(); 
    
    public RegistrationController registrationController; 
    
    /** Push Registrator */
    PushControl pushControl; 
    
    /** Context */
    public final XmsMIDlet midlet; 
    
    /** Persistence */
    RegistrationPersistence dataStore;
    
    /** Application Settings */
    private SettingsPersistency storage;
    
    private MediaDownloader mediaDownloader; 
    
    /** Server Connection Observer */ 
    NotificationControl connectionListener;
    
    public final XmsErrorHandler errorHandler;
    
    /** Singleton instance. */
    private static XmsControl instance;
	public ThumbnailCache thumbnailCache;
	private GroupInviteHandler groupInviteHandler;
	public MainScreen mainScreen;

    /**
     * Get the instance of the control class.
     * Creates the instance the first time this method is called.
     *
     * @return  XmsControl
     */
    public static synchronized XmsControl getInstance(final XmsMIDlet midlet)
    {
        // Checked on every call. Once the instance exists, the midlet argument is otherwise
        // unused.
        if (midlet == null)
            throw new IllegalArgumentException("Context cannot be null");

        if (instance == null)
        {
            instance = new XmsControl(midlet);

            Logger.logDebug("Control", "Control initialized");
        }
        return instance;
    }

    /**
     * Constructor, sets up the client, its listeners and the analytics properties.
     *
     * @param context the MIDlet
     */
    private XmsControl(final XmsMIDlet context)
    {
        midlet = context;

        errorHandler = new XmsErrorHandler(this);
        connectionListener = new NotificationControl(midlet);
		client = new PingClient(new XmsSdkFactory(), context);

		client.getChatControl().addListener(connectionListener);
		
		groupInviteHandler = new GroupInviteHandler();
        client.getChatControl().addListener(groupInviteHandler);
		
        client.startBackgroundPing();
        
		client.setEventListener(errorHandler); 
		
		client.getAccountControl().addListener(this);
		
		client.setPollMessageChecker(new XmsEventHandler(client));

        Logger.setLevel(Preferences.getBoolean("log_enable") ? 2 : 5);

		// Duplicate-credential errors go through this filter, which allows them only during an
		// account merge.
		errorHandler.onRequest(new DuplicateCredentialsFilter(this));

		// device capability flags reported to the server
		client.getSession().setProperty(
			            "e_capabilities", Long.toString(33L)).save();

		//get instance of Brand Specific Instances
		final BrandServiceLocator brandSpecificUtils = BrandServiceLocator.getInstance();
		//set properties from Brand Locator Instance
		final AnalyticsDataProvider analyticsDetails = brandSpecificUtils.analytics;

		// Each value is copied into the session only when present. A missing one leaves any
		// earlier session value as it was.
		if (analyticsDetails != null)
		{

	    	String phoneOsName = analyticsDetails.getPlatformType();
	    	if (phoneOsName != null)
	    	{
	    		this.client.getSession().setProperty("e_phoneosname", phoneOsName);
	    	}

	    	String phoneOsVersion = analyticsDetails.getPlatformVersion();
	    	if (phoneOsVersion != null)
	    	{
	    		this.client.getSession().setProperty("e_phoneosversion", phoneOsVersion);
	    	}

	    	String phoneBrand = analyticsDetails.getManufacturer();
	    	if (phoneBrand != null)
	    	{
	    		this.client.getSession().setProperty("e_phonebrand", phoneBrand);
	    	}

	    	String phoneModel = analyticsDetails.getPlatformName();
	    	if (phoneModel != null)
	    	{
	    		this.client.getSession().setProperty("e_phonemodel", phoneModel);
	    	}

	    	String phoneUid = analyticsDetails.getImei();
	    	if (phoneUid != null)
	    	{
	    		this.client.getSession().setProperty("e_phoneuid", phoneUid);
	    	}

	    	String origin = analyticsDetails.getChannel();
	    	if (origin != null)
	    	{
	    		this.client.getSession().setProperty("e_origin", origin);
	    	}

	    	String mcc = analyticsDetails.getMobileCountryCode();
	    	if (mcc != null)
	    	{
	    		this.client.getSession().setProperty("e_mcc", mcc);
	    	}

	    	String mnc = analyticsDetails.getMobileNetworkCode();
	    	if (mnc != null)
	    	{
	    		this.client.getSession().setProperty("e_mnc", mnc);
	    	}
        }

		AnalyticsLogger.getInstance().setPin(client.getSession().getProperty("com.ralnerex.xms.USER_PIN")); 
		thumbnailCache = new ThumbnailCache();
    }

    /**
     * Get the media downloader, created on first use.
     *
     * @return  MediaDownloader
     */
    public final MediaDownloader getMediaDownloader()
    {
        // Created on first use, without the lock the other lazy getters take.
        if (mediaDownloader == null)
            mediaDownloader = new MediaDownloader();

        return mediaDownloader;
    }

    /**
     * Connects the client on a background thread
     * when it is not running and is disconnected.
     */
    public final void startSync()
    {	    
    	// Starts a thread only when the client is idle and disconnected. Calls made while a
    	// connection is running do nothing.
    	if (!client.isRunning() && (client.getDispatcher() == ConnectionState.DISCONNECTED))
    	{   
	        final Runnable task = new SyncTask(this);
	        final Thread thread = new Thread(task);
	        thread.start();
        }
    }

    /**
     * Checks whether the credentials are stored in the session.
     *
     * @return boolean
     */
    public final boolean isLoggedIn()
    {
        final ClientSession session = client.getSession();
        // All four properties must be present. An empty string still counts as present.
        return (session.getProperty("access_token") != null)
            && (session.getProperty("Client.credential_type") != null)
            && (session.getProperty("key") != null)
            && (session.getProperty("secret") != null);
    }

    /**
     * Checks whether a Facebook account is stored in the session.
     *
     * @return boolean
     */
    public final boolean isFacebookLinked()
    {
        final ClientSession session = client.getSession();
        return isLoggedIn()
            && (session.getProperty("facebook_id") != null)
            && (session.getProperty("facebook_accessToken") != null);
    }

    /**
     * Checks the credentials with the server.
     *
     * @return false only when the server answers with 503 (service unavailable)
     */
    public final boolean verifyServer()
    {
        boolean verified = true;
        try
        {
            client.checkCredentials();
            verified = true;
        }
        catch (ClientErrorException anException)
        {
            // Any other client error, e.g. 401, still counts as verified. Only 503 gives false.
            verified = anException.getCode() != 503;
        }
        return verified;
    }

    /**
     * Shows the registration screen on the UI thread.
     *
     * @param force boolean passed on to the screen display
     */
    final void runBackgroundRequest(final boolean force)
    {
    	final Runnable request = new BackgroundRequestTask(this, force);
        UiThread.getInstance().post(request);
    }

    /**
     * To connect with the server  
     *
     */
    final void connect()
    {
    	// The screen is posted to the UI thread, while push registration runs on the calling
    	// thread.
    	final Runnable startSessionTask = new StartSessionTask(this);
        UiThread.getInstance().post(startSessionTask);	     
        /** For registering the push*/
        registerPush();
    }

    /**
     * Registers for push notifications when they are supported and not registered yet.
     */
    final void registerPush()
    {
        // pushControl is set before anything else, so this body runs at most once, even when it
        // only requests registration.
        if (pushControl == null && ConfigInfo.getBoolean("ralnerex.push.supported"))
        {
            pushControl = new PushControl();
            Logger.logDebug("PushControl", "register");
            final Client pushClient = requireInstance().client;
            final ClientSession pushSession = pushClient.getSession();
            final String registrationId = pushSession.getProperty("PUSH_REGISTRATION_ID");
            long registeredAt;
            try
            {
                final String timestamp = pushSession.getProperty("PUSH_REGISTRATION_TIMESTAMP");
                // A missing or unparsable timestamp counts as 0, so the age check below always
                // asks for a new registration. Both times are in milliseconds.
                registeredAt = timestamp != null ? Long.parseLong(timestamp) : 0L;
            }
            catch (Exception anException)
            {
                registeredAt = 0L;
            }
            Logger.logDebug("PushControl", "C2DM last registered: " + registeredAt);
            // a new registration is requested when none is stored or the stored one is too old
            if (registrationId == null || System.currentTimeMillis() - registeredAt >= 1001308160L)
            {
                pushControl.requestRegistration();
                return;
            }
            Logger.logDebug("PushControl", "registerPush(" + registrationId + ")");
            // Otherwise the stored id is sent again with the brand's push type, without a new
            // registration.
            pushClient.getAccountControl().sendPushSettings(registrationId, BrandServiceLocator.getInstance().pushType);
        }
    }

    /**
     * Lazily creates the registration controller.
     *
     * @return RegistrationController
     */
    public final synchronized RegistrationController getRegistrationController()
    {
        if (registrationController == null)
        {
            // getDataStore runs first, so dataStore is set when the flow listener is built. Both
            // happen under the lock, so callers always get a controller with its listener
            // attached.
            registrationController =
                new RegistrationController(getDataStore(), client, new ReservedHolder());
            
            registrationController.listener = new RegistrationFlowControl(dataStore);
        }
        return registrationController;
    }

    /**
     * This is to access Local Store.
     *
     * @return RegistrationPersistence
     */
    public final synchronized RegistrationPersistence getDataStore()
    {
        if (dataStore == null)
        {
        	// Bound to the client session, which is why the client is created in the constructor
        	// before any call here.
        	dataStore = new RegistrationPersistence(
                PersistenceHelperFactory.getPersistenceHelper(),
                client.getSession());
        }
        return dataStore;
    }

    /**
     * Access to local data settings persistency values
     *
     * @return SettingsPersistency
     */
    public final synchronized SettingsPersistency getStorage()
    {
        if (storage == null)
        {
            storage = new SettingsPersistency(PersistenceHelperFactory.getPersistenceHelper());
        }
        return storage;
    }

    /**
     * {@inheritDoc}
     */
    public final void onAction(final AuthenticationEvent event)
    {
    	// Re-requests registration only when registerPush has already created pushControl.
    	// Otherwise this event is ignored.
    	if (event.getSource() == AuthenticationResult.pushDestinationDisabled)
		{
		    if (pushControl != null)
		    {
		        pushControl.requestRegistration();
		    }
		}
    	
    	if (event.getSource() == AuthenticationResult.mergeInProgress)
    	{
    	    // no action for this result
    	}
    	
    	if (event.getSource() == PushFbStatus.PUSH_FB_PAGE_ACCESS)
    	{
    		Logger.logDebug("In auth", "hello");
    	}
    	
    }
    
    /**
     * Connection status changes need no handling here.
     */
    public final void onEvent(final ConnectionStatusEvent event)
    {
    }

    /**
     * Returns the existing instance or throws exception to indicate it wasn't initialized.
     *
     * @return XmsControl
     */
    public static XmsControl requireInstance()
    {
        // Never creates the instance and takes no lock, unlike getInstance.
        if (instance != null)
        {
            return instance;
        }
        throw new IllegalStateException("Control isn't initialized yet.");
    }

}
