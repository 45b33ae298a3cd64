package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

/**
 * Ping packet without payload.
 */
public final class Ping extends Packet {
    /**
     * Creates a new Ping object.
     */
    public Ping() {
        // Carries only the header. This class reads and writes no body fields.
        super(1);
    }

    /**
     * Creates a new Ping object.
     */
    public Ping(PacketHeader header) {
        super(header);
    }
}
