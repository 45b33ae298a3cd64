/*
 * Declares the hooks a connection reports through, each with a default body that does nothing or
 * returns null, false or 0, so an implementor overrides only what it needs. EpnsConnection both
 * implements it and wraps another instance: decoded packets reach onMessage, an unrequested close
 * reaches onConnectionLost, and an unanswered timed packet reaches onMessageSent. Since
 * EpnsConnection hands itself to its TimeoutManager, a timeout first stops that connection, so the
 * wrapped listener then gets onMessageSent but not onConnectionLost.
 */
package app.common;

import app.account.ConnectionState;
import app.account.RestfulServiceFactory;
import app.account.ServiceFactory;

import chat2.GroupChat;

import chat.ChatMessage;
import chat.ChatSummary;
import chat.Contact;
import chat.ContactGroupNode;

import event.AuthenticationEvent;
import event.ChatEvent;
import event.ConnectionStatusEvent;
import event.ContactAlias;
import event.ContactEvent;

import persistence.JsonMapSerializer;

import protocol.Packet;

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
    public default void onStatus(final String sMsg) { }

    public default void onStatusCode(final int iAction, final String jid) { }

    /**
     * Called on the receiver thread after any timeout pending for the packet's type has been
     * cancelled; the default drops the packet.
     */
    public default void onMessage(final Packet pm) { }

    /**
     * Reached at most once per EpnsConnection, and only when it closes without stop() having been
     * called first.
     */
    public default void onConnectionLost() { }

    /**
     * Carries an unanswered packet: TimeoutTask calls this 30 seconds after sendMessageTimed when
     * no packet of that type came back; a plain sendMessage never leads here.
     */
    public default void onMessageSent(final Packet pm) { }
    
    default void onBatch(Vector batch) { }
    
    default void onCode(final int iCode) { }
    
    default void onConnected() { }
    
    default void onProgress(int i) { }
    
    default void onUserInfo(PushMessage m) { }
    
    default void onWarning(String jid) { }
    
    default void onStart() { }
    
    default void onIdle() { }
    
    default void onReset() { }
    
    default void onError(String key) { }
    
    default boolean hasEntry(String name) { return false; }
    
    default Image2 loadRecord(String name) { return null; }
    
    default long getTimestamp(String name) { return 0; }
    
    /**
     * The default declares IOException but neither opens anything nor throws; it returns null, as
     * openInput, openResource and openOutput also do.
     */
    default FileConnection openFile(final String fileName) throws IOException { return null; }
    
    default void onNamedValue(String sName, String sValue) { }
    
    default String resolveValue(String sValues, String sName) { return null; }
    
    default void onPriority(int i) { }
    
    default void onLevel(int i) { }
    
    default void onNotice(String sContact) { }
    
    default void onSync() { }
    
    default void onCount(int iCountChanges) { }
    
    default void onException(Exception eException) { }
    
    default void onTimeout() { }
    
    default void onLists(Vector hOldContacts, Vector hNewContacts) { }
    
    default void onItems(Vector vContacts) { }
    
    default void onTag(String sVersion) { }
    
    default void onGroups(Vector iRequestType) { }
    
    default void onTopicItems(GroupChat oTopic, Vector vRequest) { }
    
    default void onFlush() { }
    
    default void onPause() { }
    
    default void onSubscribe(ServiceResponse sServiceResponse) { }
    
    default void onAccountChanged(PushMessage pm) { }
    
    default boolean isAllowed(ProtocolException ex) { return false; }
    
    /**
     * Returns null rather than this by default, so a call chained on the result fails unless an
     * implementation overrides it.
     */
    public default EpnsListener withContext(Object serviceFactory) { return null; }
    
    public default Sdk getSdk() { return null; }
    /**
     * getStore and getCache return two different ServiceFactory types, one from app.account and
     * one from model, so the method names alone do not tell them apart.
     */
    public default ServiceFactory getStore() { return null; }
    
    public default RestfulServiceFactory getRegistry() { return null; }
    public default model.ServiceFactory getCache() { return null; }
    public default ContactModel getSettings() { return null; }
    
    /**
     * onAction is overloaded for AuthenticationEvent and Action; the overload is picked by the
     * argument's compile-time type, and a bare null argument does not compile because it matches
     * both.
     */
    public default void onAction(AuthenticationEvent ev) { }
    
    public default void onEvent(ConnectionStatusEvent ev) { }
    
    public default void onChunk(ChatEvent ev) { }
    
    public default void onFrameData(ContactAlias ev) { }

    public default void onRequest(ContactEvent ev) { }

    default void attach(final Object session) { }
    
    public default InputStream openInput(final String fileName) { return null; }
    
    public default byte[] readBytes(final String fileName) { return null; }
    
    public default void writeBytes(final String fileName, final byte[] bytes) { }
    
    public default InputStream openResource(final String fileName) { return null; }
    
    public default OutputStream openOutput(final String fileName) { return null; }

    default void removeEntry(final String jid) { }

    public default JsonMapSerializer getPrefs() { return null; }

    /**
     * isOpen, isConnected and isRunning all default to false, so an implementation that overrides
     * none of them always looks down.
     */
    public default boolean isOpen() { return false; }

    public default boolean isConnected() { return false; }
    
    /**
     * The default throws nothing; EpnsConnection overrides it with a stop() that declares no
     * exception, which the language allows.
     */
    default void stop() throws IOException { }

    public default ChatSummary getChannel() { return null; }

    public default ChatMessage getQueue() { return null; }

    public default boolean isRunning() { return false; }

    /**
     * The return type is app.account.ConnectionState from the import, not the ConnectionState
     * class in this package.
     */
    public default ConnectionState getDispatcher() { return null; }

    default void onShutdown() { }

    default void setActive(boolean bActive) throws ProtocolException, IOException { }

    /**
     * EpnsConnection's synchronized close2 overrides this and is the one that releases the
     * streams, socket and pending timeouts.
     */
    default void close2() { }

    default void onAction(Action a) { }

    default void clearKey(String key) { }

    default Action getAttribute(String key) { return null; }

    public default void setMode(final int iMode) { }

    default void onUserChange(PushMessage m) { }

    default void onProperties(Hashtable groups) { }

    default void onClear() { }

    public default InputStream getInput() throws IOException { return null; }

    public default OutputStream getOutput() throws IOException { return null; }

    /**
     * EpnsConnection keeps its own stopped flag but does not override this, so through this
     * interface it always reports false.
     */
    default boolean isStopped() { return false; }

	default void onNotification(CircularBuffer n) { }

	default int compare(Object o1, Object o2) { return 0; }

	default void dispatch(Contact entry, TreeSet cb, ContactGroupNode fm) { }

	default String getName2() { return null; }

	default void setEnabled(boolean enabled) { }

	default void onHeader(String header) { }

	default void onBody(String body) { }

	default void onRecord(String id, Hashtable properties) { }

	default void onRoute(String databaseName, String value, String extra) { }

	default String getKey() { return null; }

	default void onLabel(String label) { }

	default void onPort(String host, int port) { }

	default void onToken(String token) { }

	default void onFailure(String data, Exception e) { }

	default void onBind(Graphics g, Rect r) { }

	default boolean isReady() { return false; }

	default boolean isBusy() { return false; }

	default void onPoll() { }

	default void onRefresh() { }

	default String getLabel() { return null; }

	default void setSecure(boolean defaultValue) { }

	default boolean isVisible() { return false; }

	default void onWake() { }

	default void onLocation(String frame) { }

	default void onMark(String name) { }

	default void onNext(String header) { }

	default void onOpen(String header) { }

	default void onPing(String value) { }

	default void onRate(double id) { }

	default void onReplace(String policy, String resource) { }

	default boolean isSecure() { return false; }

	default Drawable bind(Drawable t, Object id, Object image, int size, boolean busy) { return null; }

	default Drawable bindWith(ListBox list, Object attachment, int start, boolean persist) { return null; }

	default Drawable getBinding() { return null; }

	default Object getValue(int i) { return null; }

	/**
	 * Defaults give a size and count of 0 yet a selected index of 0 too, so an index from
	 * getSelectedIndex is not guaranteed to be below getCount.
	 */
	default int getSize() { return 0; }

	default int getCount() { return 0; }

	default int getSelectedIndex() { return 0; }

	default void setIndex(int cursor) { }

	/**
	 * The default add and remove methods drop the listener, so nothing registered this way is ever
	 * notified unless an implementation keeps it.
	 */
	default void addPositionListener(PositionListener listener) { }

	default void removePositionListener(PositionListener listener) { }

	default void addIndexListener(IndexListener listener) { }

	default void removeIndexListener(IndexListener listener) { }

	default String getHost() { return null; }

	default int getPort() { return 0; }

	default void write2(byte[] bytes, int i, int v) { }

	default int read(byte[] bytes) { return 0; }

	default void onEnd() { }

	default void onSetProperty(String name, String value) { }

	default void onErrorDetail(String jid, String message, Throwable throwable) { }

	default void onLog(String key, String message) { }

}
