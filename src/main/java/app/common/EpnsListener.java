package app.common;

import app.account.Dispatcher;
import app.account.RestfulServiceFactory;
import app.account.ServiceFactory;

import chat2.GroupChat;

import chat.ChatMessage;
import chat.ChatSummary;
import chat.Contact2;
import chat.ContactGroupNode;

import event.AuthenticationEvent;
import event.ChatEvent;
import event.ConnectionStatusEvent;
import event.ContactAlias;
import event.ContactEvent;

import persistence.JsonMapSerializer;

import protocol.Packet;

import app.store.Cache;
import model.ContactModel;

import app.util.CircularBuffer;
import app.util.TreeSet;

import app.event.IndexListener;
import app.event.PositionListener;

import app.geom.Rect;

import ui.list.Drawable;
import ui.list.Graphics;
import ui.list.Image2;
import ui.list.ListBox;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.Sdk;
import com.ralnerex.sdk.ServiceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public interface EpnsListener
{   
    public void onStatus(final String sMsg);

    public void onStatusCode(final int iAction, final String jid);

    public void onMessage(final Packet pm);

    public void onConnectionLost();

    public void onMessageSent(final Packet pm);
    
    void onBatch(Vector batch);
    
    void onCode(final int iCode);
    
    void onConnected();
    
    void onProgress(int i);
    
    void onUserInfo(PushMessage m);
    
    void onWarning(String jid);
    
    void onStart();
    
    void onIdle();
    
    void onReset();
    
    void onError(String key);
    
    boolean hasEntry(String name);
    
    Image2 loadRecord(String name);
    
    long getTimestamp(String name);
    
    FileConnection openFile(final String fileName);
    
    void onNamedValue(String sName, String sValue);
    
    String resolveValue(String sValues, String sName);
    
    void onPriority(int i);
    
    void onLevel(int i);
    
    void onNotice(String sContact);
    
    void onSync();
    
    void onCount(int iCountChanges);
    
    void onException(Exception eException);
    
    void onTimeout();
    
    void onLists(Vector hOldContacts, Vector hNewContacts);
    
    void onItems(Vector vContacts);
    
    void onTag(String sVersion);
    
    void onGroups(Vector iRequestType);
    
    void onTopicItems(GroupChat oTopic, Vector vRequest);
    
    void onFlush();
    
    void onPause();
    
    void onSubscribe(ServiceResponse sServiceResponse);
    
    void onAccountChanged(PushMessage pm);
    
    boolean isAllowed(ProtocolException ex);
    
    public EpnsListener withContext(Object serviceFactory);
    
    public Sdk getSession();
    public ServiceFactory getStore();
    
    public RestfulServiceFactory getRegistry();
    public Cache getCache();
    public ContactModel getSettings();
    
    public void onAuthentication(AuthenticationEvent ev);
    
    public void onConnectionStatus(ConnectionStatusEvent ev);
    
    public void onChat(ChatEvent ev);
    
    public void onContactAlias(ContactAlias ev);

    public void onContact(ContactEvent ev);

    void attach(final Object session);
    
    public InputStream openInput(final String fileName);
    
    public byte[] readBytes(final String fileName);
    
    public void writeBytes(final String fileName, final byte[] bytes);
    
    public InputStream openResource(final String fileName);
    
    public OutputStream openOutput(final String fileName);

    void removeEntry(final String jid);

    public JsonMapSerializer getPrefs();

    public boolean isOpen();

    public boolean isConnected();
    
    void stop();

    public ChatSummary getChannel();

    public ChatMessage getQueue();

    public boolean isRunning();

    public Dispatcher getDispatcher();

    void onShutdown();

    void setActive(boolean bActive) throws ProtocolException, IOException;

    void close2();

    void onAction(Action a);

    void clearKey(String key);

    Action getAttribute(String key);

    public void setMode(final int iMode);

    void onUserChange(PushMessage m);

    void onProperties(Hashtable groups);

    void onClear();

    public InputStream getInput();

    public OutputStream getOutput();

    boolean isStopped();

	void onNotification(CircularBuffer n);

	int compare(Object o1, Object o2);

	void dispatch(Contact2 entry, TreeSet cb, ContactGroupNode fm);

	String getName2();

	void setEnabled(boolean enabled);

	void onHeader(String header);

	void onBody(String body);

	void onRecord(String id, Hashtable properties);

	void onRoute(String databaseName, String value, String extra);

	String getKey();

	void onLabel(String label);

	void onPort(String host, int port);

	void onToken(String token);

	void onFailure(String data, Exception e);

	void onBind(Graphics g, Rect r);

	boolean isReady();

	boolean isBusy();

	void onPoll();

	void onRefresh();

	String getLabel();

	void setSecure(boolean defaultValue);

	boolean isVisible();

	void onWake();

	void onLocation(String frame);

	void onMark(String name);

	void onNext(String header);

	void onOpen(String header);

	void onPing(String value);

	void onRate(double id);

	void onReplace(String policy, String resource);

	boolean isSecure();

	Drawable bind(Drawable t, Object id, Object image, int size, boolean busy);

	Drawable bindWith(ListBox list, Object attachment, int start, boolean persist);

	Drawable getBinding();

	Object getValue(int i);

	int getSize();

	int getCount();

	void setIndex(int cursor);

	void addPositionListener(PositionListener listener);

	void removePositionListener(PositionListener listener);

	void addIndexListener(IndexListener listener);

	void removeIndexListener(IndexListener listener);

	String getHost();

	int getPort();

	void write2(byte[] bytes, int i, int v);

	int read(byte[] bytes);

	void onEnd();

	void onSetProperty(String name, String value);

	void onErrorDetail(String jid, String message, Throwable throwable);

	void onLog(String key, String message);

}
