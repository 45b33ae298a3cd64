package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

/**
 * DISCONNECT packet without payload.
 * 
 */
public final class Disconnect extends Packet {

    /**
     * Creates a new Disconnect object.
     */
    public Disconnect() {
        // Carries only the header. This class reads and writes no body fields.
        super(10);
    }

    /**
     * Creates a new Disconnect object.
     */
    public Disconnect(PacketHeader header) {
        super(header);
    }
}
