package com.nokia.mid.s40.io;

import java.io.IOException;

/**
 * Stand-in for the Nokia S40 service registry (com.nokia.mid.s40.io.ServiceArchitectureServerConnection). The
 * localmsg:// servers of the emulator are found by name alone and do not implement it.
 */
public interface ServiceArchitectureServerConnection {
    void registerWithServiceRegistry(String name, String version, String encoding, byte[] description) throws IOException;
}
