/*
 * Tells whether a client session holds full credentials and a push registration id, and passes
 * that session to the restful service to authorize or register it. The no-argument constructor
 * starts from a fresh default session; the other constructor adopts the session it is given.
 */
package com.ralnerex.sdk;

import app.account.RequestBuilder;
import app.account.RestfulServiceFactory;
import persistence.PersistenceHelperFactory;

import java.io.IOException;

public final class RegistrationState {

    private ClientSession session;

    static {
        // the built request is not kept
        new RequestBuilder("waitingMessageCount.json", "ralnerex.restfulservices.url", "GET").setVersion("4").build();
    }

    public RegistrationState() {
        reset();
    }

    public RegistrationState(ClientSession session) {
        this.session = session;
    }

    /**
     * Also run by the no-argument constructor, so a state built that way starts from default
     * values.
     */
    public final synchronized void reset() {
        this.session = new ClientSession();
        PersistenceHelperFactory.createPersistenceHelper("Empty");

        this.session.initFromDefaults();
    }

    /**
     * All four entries must be present; any one of them null gives false.
     */
    public final boolean isRegistered() {
        if (session.getProperty("access_token") != null
            && session.getProperty("Client.credential_type") != null
            && session.getProperty("key") != null
            && session.getProperty("secret") != null) {
            return true;
        }
        return false;
    }

    public final boolean isPushEnabled() {
        if (session.getProperty("PUSH_REGISTRATION_ID") != null) {
            return true;
        }
        return false;
    }

    public final void authorize() throws IOException {
        RestfulServiceFactory.getInstance();
        RestfulServiceFactory.authorize(session);
    }

    public final void register() throws IOException {
        RestfulServiceFactory.getInstance();
        RestfulServiceFactory.registerCredential(session);
    }

    public final String getAccessToken() {
        return session.getProperty("access_token");
    }
}
