/*
 * The unchecked base exception for the client API, with an optional message; the byte constructor
 * sets no message.
 */
package com.ralnerex.sdk;

public class ClientException extends RuntimeException
{
    public ClientException()
    {
        super();
    }

    public ClientException(final String message)
    {
        super(message);
    }

    public ClientException(final byte marker)
    {
    }

}
