/*
 * Supplies concrete implementations: file persistence bound to a context, the Sdk, a connection
 * factory, a REST service factory, a conversation model and a contact model. Its class name is the
 * one Sdk.getInstance passes. Each method builds a new object on every call, so callers that want
 * sharing must cache the result, as Sdk.getInstance does.
 */
package com.ralnerex.sdk;

import app.account.RestfulServiceFactory;
import app.account.ServiceFactory;
import com.ralnerex.j2me.network.J2MEConnectionFactory;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.j2me.xms.EmoticonConversationModel;
import app.common.EpnsListener;
import model.ContactModel;
import model.FilePersistentContactModel;
import persistence.PersistenceStore;
import persistence2.FilePersistence;
import ping.XmsApiVersion;

public class ServiceFactoryImpl implements EpnsListener {
    public final EpnsListener withContext(Object ctx) {
        FilePersistence persistence = new FilePersistence();
        persistence.attach(ctx);
        return persistence;
    }

    public final Sdk getSdk() {
        return new XmsApiVersion();
    }

    public final ServiceFactory getStore() {
        J2MEConnectionFactory factory = new J2MEConnectionFactory();
        // The factory takes its connectivity checker from the shared BrandServiceLocator.
        factory.connectivityChecker = BrandServiceLocator.getInstance().connectivity;
        return factory;
    }

    public final RestfulServiceFactory getRegistry() {
        return new RestfulServiceFactory();
    }

    public final model.ServiceFactory getCache() {
        return new EmoticonConversationModel();
    }

    public final ContactModel getSettings() {
        return new FilePersistentContactModel(new PersistenceStore());
    }
}
