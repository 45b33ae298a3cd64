package com.nokia.mid.s40.io;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Nokia S40 local protocol server connection (com.nokia.mid.s40.io.LocalProtocolServerConnection),
 * opened with localmsg://:name.
 */
public interface LocalProtocolServerConnection extends Connection {
}
