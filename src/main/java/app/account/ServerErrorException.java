/*
 * IOException that carries a numeric status code along with its message, read back through
 * getStatusCode.
 */
package app.account;

import java.io.IOException;

public final class ServerErrorException extends IOException {
    private final int statusCode;

    public ServerErrorException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }
}
