package com.nokia.mid.s40.io;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Nokia S40 local message connection (com.nokia.mid.s40.io.LocalMessageProtocolConnection),
 * opened with localmsg://; org.microemu.cldc.localmsg.Connection implements it.
 */
public interface LocalMessageProtocolConnection extends Connection {
    void send(byte[] message, int offset, int length) throws IOException;

    /** Reads the next message into buffer and returns its length. */
    int receive(byte[] buffer) throws IOException;
}
