/*
 * Wraps the result table of a service call, which must be non-null and contain "e_result", and
 * derives an error from it when the result is not "OK".
 */
package com.ralnerex.sdk;

import app.common.EpnsCommunicator;

import java.util.Hashtable;

public final class ServiceResponse {
    public final Hashtable results;
    public final ProtocolException error;

    public ServiceResponse(Hashtable results) {
        if (results == null) {
            throw new IllegalArgumentException("results cannot be null");
        }
        if (results.get("e_result") == null) {
            throw new IllegalArgumentException("results map should contain e_result key");
        }
        this.results = results;
        // Computed once here, so error is null exactly when isOk held at construction; later
        // changes to the table do not update it.
        this.error = isOk() ? null : EpnsCommunicator.errorFromTable(results);
    }

    public final boolean isOk() {
        return "OK".equals(results.get("e_result"));
    }

    public final String getResult(String key) {
        return (String)results.get(key);
    }

    public final String toString() {
        return String.valueOf(results);
    }
}
