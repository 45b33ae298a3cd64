/*
 * Client exception carrying no message, built only by its no-argument constructor.
 */
package com.ralnerex.sdk;

public final class DefaultProtocolException extends ClientException {

    public DefaultProtocolException() {
        super();
    }
}
