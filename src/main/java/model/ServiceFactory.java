/*
 * Lazily creates one process-wide instance through the SDK's JsonParser factory lookup. It exposes
 * connection, message-storage and storage operations as abstract methods. getInstance and shutdown
 * both lock the class. After shutdown, the next getInstance builds a new instance.
 */
package model;

import app.common.EpnsListener;

import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.JsonParser;

import chat.ChatMessage;

public abstract class ServiceFactory {
    private static ServiceFactory instance;
    
    public static synchronized ServiceFactory getInstance() {
        if (instance == null) {
            instance = JsonParser.getServiceFactory(
                    "com.ralnerex.sdk.ServiceFactoryImpl").getCache();
        }
        return instance;
    }
    
    /**
     * Destroys the current instance, if any.
     */
    public static synchronized void shutdown() {
        // destroy runs before the field is cleared. If nothing was created, shutdown does nothing.
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }
    
    public final void close() {
        onClose();
    }

    /**
     * Registers the given listener in the SDK.
     */
    public abstract void setListener(Client listener);
    
    /**
     * Stores a message if necessary.
     */
    public abstract boolean storeMessage(ChatMessage m);
    
    /**
     * Establish a connection to the server.
     */
    public abstract boolean connect(final String url, int timeout);
    
    protected abstract void onClose();

    public abstract EpnsListener openStorage(String storeName);
    
    public abstract int getVersion();
    
    public abstract EpnsListener getStorage();

    protected abstract void destroy();
}
