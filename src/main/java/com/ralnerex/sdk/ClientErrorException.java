/*
 * An unchecked exception carrying a numeric code, such as 501 or 502 from Client.checkCredentials.
 */
package com.ralnerex.sdk;

public final class ClientErrorException extends ClientException
{

    private final int code;

    public ClientErrorException(final int code)
    {
        this.code = code;
    }

    public final int getCode()
    {
        return code;
    }
}
