package com.nokia.mid.s40.io;

import java.io.IOException;

/**
 * Stand-in for the Nokia S40 local message server (com.nokia.mid.s40.io.LocalMessageProtocolServerConnection).
 */
public interface LocalMessageProtocolServerConnection extends LocalProtocolServerConnection {
    /** Waits for the next client; fails with IOException once the server is closed. */
    LocalMessageProtocolConnection acceptAndOpen() throws IOException;
}
