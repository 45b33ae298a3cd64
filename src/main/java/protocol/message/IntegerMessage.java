/*
 * Carries one int as a four-byte big-endian payload; a packet made from a header holds 0 until
 * readBody fills in the value, and writeBody sends that value back unchanged.
 */
package protocol.message;

import protocol.Packet;
import protocol.PacketHeader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Abstraction for a basic {@link Packet} containing an int as its payload only.
 * 
 */
public final class IntegerMessage extends Packet {
    private volatile int value;

    public IntegerMessage(PacketHeader header) {
        super(header);
    }

    public final int getPayloadLength() {
        return 4;
    }

    protected final void writeBody(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    protected final void readBody(DataInput in, int remainingLength)
            throws IOException {
        value = in.readInt();
    }
}
