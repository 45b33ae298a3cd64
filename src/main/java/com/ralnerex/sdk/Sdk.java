/*
 * Creates one shared Sdk lazily through a service factory named by class, under a class-wide lock
 * so that concurrent first calls get the same instance; createAction builds actions.
 */
package com.ralnerex.sdk;

import java.util.Hashtable;

public abstract class Sdk {
    public final String name;

    public Sdk(final String name) {
        this.name = name;
    }

    private static Sdk instance;
    public static final synchronized Sdk getInstance() {
        if (instance==null) {
            instance = JsonParser
                    .getServiceFactory("com.ralnerex.sdk.ServiceFactoryImpl")
                    .getSdk();
        }
        return instance;
    }

    public static Action createAction(final ActionType paramType, final Hashtable paramParameters) {
        return new Action(paramType, paramParameters);
    }
}
