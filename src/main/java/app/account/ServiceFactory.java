/*
 * Abstract factory for network connections, with one shared instance obtained through JsonParser
 * by implementation class name. openConnection simply forwards to the subclass's
 * openHttpConnection.
 */
package app.account;

import app.common.EpnsListener;

import com.ralnerex.sdk.JsonParser;

import java.io.IOException;

public abstract class ServiceFactory {
    private static ServiceFactory instance;

    public abstract EpnsListener getConnection() throws IOException;

    public abstract EpnsListener open(String url, boolean secure) throws IOException;

    public abstract HttpConnectionWrapper openHttpConnection(String url) throws IOException;

    public final HttpConnectionWrapper openConnection(String url) throws IOException {
        return openHttpConnection(url);
    }

    public static ServiceFactory getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = JsonParser.getServiceFactory("com.ralnerex.sdk.ServiceFactoryImpl").getStore();
        }
        return instance;
    }
}
