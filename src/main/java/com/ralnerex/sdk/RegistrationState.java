package com.ralnerex.sdk;

import app.account.RequestBuilder;
import app.account.RestfulServiceFactory;
import persistence.PersistenceHelperFactory;

import java.io.IOException;

public final class RegistrationState {

    private ClientSession settings;

    static {
        // the built request is not kept
        new RequestBuilder("waitingMessageCount.json", "ralnerex.restfulservices.url", "GET").setVersion("4").build();
    }

    public RegistrationState() {
        reset();
    }

    public RegistrationState(ClientSession settings) {
        this.settings = settings;
    }

    public final synchronized void reset() {
        this.settings = new ClientSession();
        PersistenceHelperFactory.createPersistenceHelper("Empty");

        this.settings.initFromDefaults();
    }

    public final boolean isRegistered() {
        if (settings.getProperty("access_token") != null
            && settings.getProperty("Client.credential_type") != null
            && settings.getProperty("key") != null
            && settings.getProperty("secret") != null) {
            return true;
        }
        return false;
    }

    public final boolean isPushEnabled() {
        if (settings.getProperty("PUSH_REGISTRATION_ID") != null) {
            return true;
        }
        return false;
    }

    public final void saveSettings() throws IOException {
        RestfulServiceFactory.getInstance();
        RestfulServiceFactory.authorize(settings);
    }

    public final void clearSettings() throws IOException {
        RestfulServiceFactory.getInstance();
        RestfulServiceFactory.registerCredential(settings);
    }

    public final String getAccessToken() {
        return settings.getProperty("access_token");
    }
}
