/*
 * Push configuration backed by an EPNS client session that is created lazily and persisted. stop()
 * starts EpnsRegistrationTask on a new thread. That task reads this session through sessionOf and
 * uses registerClient and fetchAccessToken before connecting. The onStatus and onStatusCode
 * callbacks store the reported server endpoint in the same session, where the task later reads it
 * as the server name. release() only forwards an idle notice to the inherited listener.
 */
package com.ralnerex.epns.utils;

import app.common.EpnsListener;

import com.ralnerex.j2me.util.PushConfiguration;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.RegistrationState;

import java.io.IOException;

public class EpnsPushConfiguration extends PushConfiguration implements EpnsListener {

    private ClientSession session;

    public final void start() { }

    /**
     * Returns at once: registration, authorization and connecting all run on the new thread.
     */
    public final void stop() {
        // run the EPNS registration in a separate thread
        new Thread(new EpnsRegistrationTask(this)).start();
    }

    /**
     * Creates and loads the session on the first call and reuses it afterwards, so every caller
     * reads and writes the same stored properties.
     */
    private ClientSession getSession() {
        if (session == null) {
            session = new ClientSession("com.ralnerex.sdk.ClientSession.EPNS_CLIENT_SESSION");
            session.load("ralnerex.epns.client.id", "ralnerex.epns.client.secret");
        }

        return session;
    }

    /**
     * Registers only when no userId is stored or the credential type is not client-generated. When
     * the type differs, credentials are generated and saved before registering.
     */
    public static void registerClient(ClientSession clientSession) throws ProtocolException, IOException {
        if (clientSession.getProperty("userId") == null || !"clientgenerated".equals(clientSession.getProperty("Client.credential_type"))) {

            if (!"clientgenerated".equals(clientSession.getProperty("Client.credential_type"))) {
                clientSession.generateCredentials();
                clientSession.save();
            }

            RegistrationState clientRegistration = new RegistrationState(clientSession);

            try {
                clientRegistration.register();

            } catch (ProtocolException ex) {
                switch (ex.getErrorId()) {
                    // On error id 112, credentials are regenerated and registration runs once
                    // more. A failure on that retry propagates, as does any other error id.
                    case 112:
                        // retry once with newly generated credentials
                        clientSession.generateCredentials();
                        clientSession.save();

                        clientRegistration.register();
                        break;

                    default:
                        throw ex;
                }
            }
        }
    }

    public final void release() {
        listener.onIdle();
    }

    public final void onStatus(String endPoint) {
        System.out.println("EpnsPushConfiguration onConnectionSuccess " + endPoint);
        storeServer(endPoint);
    }

    public final void onStatusCode(int errCode, String endPoint) {
        System.out.println("EpnsPushConfiguration onConnectionError " + errCode);
        storeServer(endPoint);
    }

    /**
     * Null endpoints are ignored. Otherwise the endpoint is saved under the key that the
     * registration task reads as the server name.
     */
    private void storeServer(String endPoint) {
        if (endPoint != null) {
            ClientSession session = getSession();
            session.setProperty("ralnerex.epns.server", endPoint);
            session.save();
        }
    }

    static ClientSession sessionOf(EpnsPushConfiguration c) {
        return c.getSession();
    }

    static String fetchAccessToken(ClientSession clientSession) throws ProtocolException, IOException {
        RegistrationState clientRegistration = new RegistrationState(clientSession);
        clientRegistration.authorize();

        return clientRegistration.getAccessToken();
    }
}
