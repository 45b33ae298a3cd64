/*
 * Exception for an error reported by the server, holding its numeric id, code, type, message, the
 * object it came from and an optional table of named values. getParameter answers from that table
 * when one was given, and otherwise asks the root cause if it is one of three known result types.
 */
package com.ralnerex.sdk;

import app.account.RestfulResult;
import app.util.JsonWrapper;

import java.util.Hashtable;

public final class ProtocolException extends ClientException {

    private final int errorId;
    private final String errorCode;
    private final String errorType;
    private final Object rootCause;
    private final Hashtable parameters;

    public ProtocolException(final int errorId, final String errorCode,
                              String errorType, final String message, final Object rootCause, Hashtable parameters) {
        super(message);
        this.errorId = errorId;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.rootCause = rootCause;
        this.parameters = parameters;
    }

    public final int getErrorId() {
        return errorId;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    /**
     * A supplied table is the only source, even when it lacks the name. The root cause is
     * consulted only when the table is null, and any other kind of root cause yields null.
     */
    public final String getParameter(String name) {
        if (parameters != null) {
            return (String)parameters.get(name);
        }
        if (rootCause instanceof RestfulResult) {
            return ((RestfulResult)rootCause).getValue(name);
        }
        if (rootCause instanceof JsonWrapper) {
            return ((JsonWrapper)rootCause).getString(name);
        }
        if (rootCause instanceof PushMessage) {
            return ((PushMessage)rootCause).getParameter(name);
        }
        return null;
    }

    public final String toString() {
        return "ProtocolException [errorId=" + errorId + ", errorCode=" + errorCode
                + ", errorType=" + errorType + ", parameters=" + parameters
                + ", " + "rootCause=" + rootCause + "]";
    }

}
